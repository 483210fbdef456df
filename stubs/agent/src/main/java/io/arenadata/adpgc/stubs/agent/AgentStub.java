/*
 * Stand-in for the cluster agent, the program that runs on each host of a cluster. It is not part of
 * the service: it serves the agent rpcs that the cluster-control service calls, over one real PostgreSQL
 * (sessions from pg_stat_activity, cancel and terminate with pg_cancel_backend / pg_terminate_backend).
 *
 * Settings, each a system property or else an environment variable:
 *   agent.grpc-port    / AGENT_GRPC_PORT    port of the gRPC server (required)
 *   agent.cluster-id   / AGENT_CLUSTER_ID   id of the cluster this agent belongs to (logs only)
 *   agent.db.url       / AGENT_DB_URL       JDBC URL of the PostgreSQL (required)
 *   agent.db.user      / AGENT_DB_USER      its user (required)
 *   agent.db.password  / AGENT_DB_PASSWORD  its password (required)
 */
package io.arenadata.adpgc.stubs.agent;

import com.google.protobuf.Empty;

import io.arenadata.adpgc.grpc.agent.AdpgcAgentServiceGrpc;
import io.arenadata.adpgc.grpc.common.Common;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.Objects;

public class AgentStub extends AdpgcAgentServiceGrpc.AdpgcAgentServiceImplBase {

    private static final String SESSIONS_SQL = """
            select pid, datname, usename, state, host(client_addr) as client_addr, client_port,
                   application_name, backend_type, backend_start, query_start,
                   (extract(epoch from (case when state = 'active' then clock_timestamp() else state_change end)
                                      - query_start) * 1000)::bigint as query_time_ms,
                   wait_event_type, wait_event, query
            from pg_stat_activity""";

    private final String clusterId;
    private final String dbUrl;
    private final String dbUser;
    private final String dbPassword;

    AgentStub(String clusterId, String dbUrl, String dbUser, String dbPassword) {
        this.clusterId = clusterId;
        this.dbUrl = dbUrl;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting("agent.grpc-port", true));
        AgentStub agent = new AgentStub(setting("agent.cluster-id", false), setting("agent.db.url", true),
                setting("agent.db.user", true), setting("agent.db.password", true));
        Server server = ServerBuilder.forPort(port).addService(agent).build().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.printf("Agent stand-in of cluster [%s] serves gRPC on port %d over %s%n", agent.clusterId, port, agent.dbUrl);
        server.awaitTermination();
    }

    /** System property of the given name, else the environment variable named like AGENT_DB_URL. */
    private static String setting(String name, boolean required) {
        String value = System.getProperty(name, System.getenv(name.toUpperCase().replaceAll("[.-]", "_")));
        if (required && (value == null || value.isBlank())) {
            throw new IllegalArgumentException("Setting [%s] is required".formatted(name));
        }
        return value;
    }

    @Override
    public void getClusterSessions(Empty request, StreamObserver<Common.GetClusterSessionsResponse> responseObserver) {
        Common.GetClusterSessionsResponse.Builder response = Common.GetClusterSessionsResponse.newBuilder();
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement(SESSIONS_SQL);
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // NULLs become "" and 0, as the message says
                response.addSessions(Common.Session.newBuilder()
                        .setPid(rs.getInt("pid"))
                        .setDatname(text(rs.getString("datname")))
                        .setUsename(text(rs.getString("usename")))
                        .setState(text(rs.getString("state")))
                        .setClientAddr(text(rs.getString("client_addr")))
                        .setClientPort(rs.getInt("client_port"))
                        .setApplicationName(text(rs.getString("application_name")))
                        .setBackendType(text(rs.getString("backend_type")))
                        .setBackendStart(text(rs.getObject("backend_start", OffsetDateTime.class)))
                        .setQueryStart(text(rs.getObject("query_start", OffsetDateTime.class)))
                        .setQueryTimeMs(rs.getLong("query_time_ms"))
                        .setWaitEventType(text(rs.getString("wait_event_type")))
                        .setWaitEvent(text(rs.getString("wait_event")))
                        .setQueryText(text(rs.getString("query"))));
            }
        } catch (SQLException e) {
            responseObserver.onError(Status.INTERNAL.withDescription(e.getMessage()).asRuntimeException());
            return;
        }
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }

    @Override
    public void cancelClusterSession(Common.ClusterSessionRequest request, StreamObserver<Empty> responseObserver) {
        signal("pg_cancel_backend", "Cancel", request.getPid(), responseObserver);
    }

    @Override
    public void terminateClusterSession(Common.ClusterSessionRequest request, StreamObserver<Empty> responseObserver) {
        signal("pg_terminate_backend", "Terminate", request.getPid(), responseObserver);
    }

    /** Failures answer INTERNAL with a description, which the service hands on to its caller. */
    private void signal(String function, String action, int pid, StreamObserver<Empty> responseObserver) {
        String failure;
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("select " + function + "(?)")) {
            statement.setInt(1, pid);
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                // false comes with PostgreSQL's warning, e.g. that the pid is not a backend process
                failure = rs.getBoolean(1) ? null : "%s session failed for pid [%d]: %s".formatted(action, pid,
                        statement.getWarnings() != null ? statement.getWarnings().getMessage() : "no such session");
            }
        } catch (SQLException e) {
            failure = "%s session failed for pid [%d]: %s".formatted(action, pid, e.getMessage());
        }
        if (failure != null) {
            responseObserver.onError(Status.INTERNAL.withDescription(failure).asRuntimeException());
            return;
        }
        System.out.printf("%s of session %d on cluster [%s] done%n", action, pid, clusterId);
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(dbUrl, dbUser, dbPassword);
    }

    private static String text(Object value) {
        return Objects.toString(value, "");
    }
}
