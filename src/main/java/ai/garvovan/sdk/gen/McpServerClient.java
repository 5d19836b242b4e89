/*
 * Turns SDK-level MCP server inputs into protobuf requests and sends them over one shared channel.
 * Writes go to the command stub, lookups by id or reference and the OAuth status reads go to the
 * query stub, and listing goes through the generic search service filtered to the mcp_server kind.
 * Methods taking builder inputs or ListParams translate them first, while the visibility, connect
 * and OAuth methods pass caller-built protobuf messages straight through. Each call blocks until
 * the server answers, and the three stubs are the only state kept between calls.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.mcpserver.v1.CompleteOAuthConnectInput;
import ai.garvovan.agentic.mcpserver.v1.CompleteOAuthConnectOutput;
import ai.garvovan.agentic.mcpserver.v1.ConnectInput;
import ai.garvovan.agentic.mcpserver.v1.DeleteOrgOAuthAppInput;
import ai.garvovan.agentic.mcpserver.v1.DeleteOrgOAuthAppOutput;
import ai.garvovan.agentic.mcpserver.v1.DisconnectOAuthInput;
import ai.garvovan.agentic.mcpserver.v1.DisconnectOAuthOutput;
import ai.garvovan.agentic.mcpserver.v1.GetOAuthGrantStatusInput;
import ai.garvovan.agentic.mcpserver.v1.GetOAuthGrantStatusOutput;
import ai.garvovan.agentic.mcpserver.v1.GetOrgOAuthAppInput;
import ai.garvovan.agentic.mcpserver.v1.GetOrgOAuthAppOutput;
import ai.garvovan.agentic.mcpserver.v1.InitiateOAuthConnectInput;
import ai.garvovan.agentic.mcpserver.v1.InitiateOAuthConnectOutput;
import ai.garvovan.agentic.mcpserver.v1.McpServer;
import ai.garvovan.agentic.mcpserver.v1.McpServerCommandControllerGrpc;
import ai.garvovan.agentic.mcpserver.v1.McpServerQueryControllerGrpc;
import ai.garvovan.agentic.mcpserver.v1.SetOrgOAuthAppInput;
import ai.garvovan.agentic.mcpserver.v1.SetOrgOAuthAppOutput;
import ai.garvovan.commons.apiresource.ApiResourceDeleteInput;
import ai.garvovan.commons.apiresource.ApiResourceId;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.commons.rpc.PageInfo;
import ai.garvovan.search.v1.SearchRequest;
import ai.garvovan.search.v1.SearchResponse;
import ai.garvovan.search.v1.SearchServiceGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Typed facade over the command, query and search gRPC stubs for MCP servers. Every call rethrows
 * StatusRuntimeException through GarvovanException.wrap. Other runtime exceptions, such as a
 * NullPointerException from toProto(), pass through unwrapped.
 */
public final class McpServerClient {

	private final McpServerCommandControllerGrpc.McpServerCommandControllerBlockingStub command;
	private final McpServerQueryControllerGrpc.McpServerQueryControllerBlockingStub query;
	private final SearchServiceGrpc.SearchServiceBlockingStub search;

	/**
	 * All three blocking stubs share the given channel, so shutting that channel down affects
	 * every method here. The constructor is package-private, so only code in this package can
	 * create a client.
	 */
	McpServerClient(Channel channel) {
		this.command = McpServerCommandControllerGrpc.newBlockingStub(channel);
		this.query = McpServerQueryControllerGrpc.newBlockingStub(channel);
		this.search = SearchServiceGrpc.newBlockingStub(channel);
	}

	/**
	 * apply, create and update send the same message built by McpServerInput.toProto and differ
	 * only in which command RPC receives it.
	 */
	public McpServer apply(McpServerInput input) {
		try {
			return command.apply(input.toProto());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer create(McpServerInput input) {
		try {
			return command.create(input.toProto());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer update(McpServerInput input) {
		try {
			return command.update(input.toProto());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer delete(DeleteResourceInput input) {
		try {
			// The resource id and force flag are always copied. versionMessage is set only when
			// present, because the protobuf setter rejects null.
			ApiResourceDeleteInput.Builder req = ApiResourceDeleteInput.newBuilder()
					.setResourceId(input.getResourceId())
					.setForce(input.isForce());
			if (input.getVersionMessage() != null) {
				req.setVersionMessage(input.getVersionMessage());
			}
			return command.delete(req.build());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	/**
	 * updateVisibility, connect and the OAuth methods below forward the caller's protobuf message
	 * unchanged, with no SDK-side defaults or checks added.
	 */
	public McpServer updateVisibility(UpdateVisibilityInput input) {
		try {
			return command.updateVisibility(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer connect(ConnectInput input) {
		try {
			return command.connect(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public InitiateOAuthConnectOutput initiateOAuthConnect(InitiateOAuthConnectInput input) {
		try {
			return command.initiateOAuthConnect(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public CompleteOAuthConnectOutput completeOAuthConnect(CompleteOAuthConnectInput input) {
		try {
			return command.completeOAuthConnect(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public DisconnectOAuthOutput disconnectOAuth(DisconnectOAuthInput input) {
		try {
			return command.disconnectOAuth(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public SetOrgOAuthAppOutput setOrgOAuthApp(SetOrgOAuthAppInput input) {
		try {
			return command.setOrgOAuthApp(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public DeleteOrgOAuthAppOutput deleteOrgOAuthApp(DeleteOrgOAuthAppInput input) {
		try {
			return command.deleteOrgOAuthApp(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer get(String id) {
		try {
			// The raw id string is wrapped in an ApiResourceId. A null id makes setValue throw
			// NullPointerException before any RPC is made.
			return query.get(ApiResourceId.newBuilder().setValue(id).build());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public McpServer getByReference(ResourceRef ref) {
		try {
			// Whatever kind the converted reference carried is overwritten with mcp_server, so
			// callers need not set it. toBuilder starts a new builder from the immutable message
			// before the change.
			return query.getByReference(ref.toProto().toBuilder()
					.setKind(ApiResourceKind.mcp_server)
					.build());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public GetOAuthGrantStatusOutput getOAuthGrantStatus(GetOAuthGrantStatusInput input) {
		try {
			return query.getOAuthGrantStatus(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public GetOrgOAuthAppOutput getOrgOAuthApp(GetOrgOAuthAppInput input) {
		try {
			return query.getOrgOAuthApp(input);
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}

	public ListResult list(ListParams params) {
		try {
			// Restricts the search request to the mcp_server kind.
			SearchRequest.Builder req = SearchRequest.newBuilder()
					.addKinds(ApiResourceKind.mcp_server);
			if (params.getOrg() != null) {
				req.setOrg(params.getOrg());
			}
			if (params.getQuery() != null) {
				req.setQuery(params.getQuery());
			}
			// Both booleans are sent unconditionally, so an explicit false in ListParams is sent
			// the same way as never setting it.
			req.setExcludePublic(params.isExcludePublic());
			req.setCrossOrgPublic(params.isCrossOrgPublic());
			// With no Page, no PageInfo is attached to the request.
			if (params.getPage() != null) {
				req.setPage(PageInfo.newBuilder()
						.setNum(params.getPage().getNum())
						.setSize(params.getPage().getSize())
						.build());
			}
			SearchResponse resp = search.search(req.build());
			// Entries are passed on as returned, together with the total count and total pages
			// from the response, to be held in a ListResult.
			return new ListResult(resp.getEntriesList(), resp.getTotalCount(), resp.getTotalPages());
		} catch (StatusRuntimeException e) {
			throw GarvovanException.wrap(e);
		}
	}
}
