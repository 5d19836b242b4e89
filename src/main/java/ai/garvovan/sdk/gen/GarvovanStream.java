package ai.garvovan.sdk.gen;

import io.grpc.StatusRuntimeException;

import java.util.Iterator;

/**
 * Typed wrapper around an iterator for streaming responses.
 *
 * <p>Errors from the underlying stream are translated to {@link GarvovanException}.
 *
 * @param <T> the message type being streamed
 */
public final class GarvovanStream<T> implements Iterator<T> {
    private final Iterator<T> delegate;

    GarvovanStream(Iterator<T> delegate) {
        this.delegate = delegate;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasNext() {
        // A blocking server stream reports failures lazily from hasNext and next, so both methods
        // must translate them.
        try {
            // This may block until the next message arrives or the stream ends.
            return delegate.hasNext();
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public T next() {
        try {
            return delegate.next();
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
