package ai.garvovan.standin;

import com.google.protobuf.Message;

/**
 * Part of the stand-in for the platform server (see StandInServer): the answer to one call whose
 * reply is not a stored resource.
 */
interface Rule {
    Message answer(Call call);
}
