/*
 * Tests session monitoring of the PostgreSQL database these tests also connect to. It covers the
 * collection settings, the listing of collected sessions, and cancelling or terminating a backend.
 * Settings changes are checked both in the REST replies and in Quartz, where enabling collection
 * adds a per-cluster snapshot job and a shared persist job. Tests open JDBC connections with
 * unique application names and then poll the sessions endpoint, for at most WAIT, until collection
 * has caught up.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.ServiceTestBase;
import io.arenadata.adpgc.core.api.model.ClusterType;
import io.arenadata.adpgc.core.api.model.Session;
import io.arenadata.adpgc.core.api.model.SessionSettings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.jooq.impl.DSL;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

class SessionsControllerTest extends ServiceTestBase {
    /**
     * Limit for every Awaitility wait and for the cancelled query's future.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);

    @Autowired
    private Scheduler scheduler;

    @Test
    void settingsChangeStartsAndStopsCollection() throws SchedulerException {
        register(AGENT_CLUSTER, ClusterType.EE);
        // The snapshot job key carries the cluster id, so each cluster has its own job.
        JobKey snapshotJob = new JobKey("session-snapshot-job-" + AGENT_CLUSTER);
        // Defaults before any change: collection off, interval 5, and no snapshot job.
        assertThat(rest().getForObject(sessions(AGENT_CLUSTER) + "/settings", SessionSettings.class))
                .isEqualTo(new SessionSettings().collectionEnabled(false).collectionInterval(5));
        assertThat(scheduler.checkExists(snapshotJob)).isFalse();

        assertThat(patchSettings(AGENT_CLUSTER, new SessionSettings().collectionEnabled(true).collectionInterval(1)))
                .isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(rest().getForObject(sessions(AGENT_CLUSTER) + "/settings", SessionSettings.class))
                .isEqualTo(new SessionSettings().collectionEnabled(true).collectionInterval(1));
        assertThat(scheduler.checkExists(snapshotJob)).isTrue();
        // The persist job's key has no cluster id, so it is shared.
        assertThat(scheduler.checkExists(new JobKey("session-persist-job"))).isTrue();

        assertThat(patchSettings(AGENT_CLUSTER, new SessionSettings().collectionEnabled(false)))
                .isEqualTo(HttpStatus.NO_CONTENT);
        // Disabling removes the cluster's snapshot job again.
        assertThat(scheduler.checkExists(snapshotJob)).isFalse();
        // With collection off, listing sessions answers 418 instead of a list.
        assertThat(rest().getForEntity(sessions(AGENT_CLUSTER), String.class).getStatusCode())
                .isEqualTo(HttpStatus.I_AM_A_TEAPOT);
    }

    @Test
    void collectedSessionsAreListedWithFilterSortAndPage() throws SQLException {
        register(AGENT_CLUSTER, ClusterType.EE);
        // An interval of 1 keeps the waits below short.
        patchSettings(AGENT_CLUSTER, new SessionSettings().collectionEnabled(true).collectionInterval(1));
        // The unique tag makes the filter match only this test's two connections.
        String tag = "test-" + UUID.randomUUID();
        try (Connection a = connect(tag + "-a"); Connection b = connect(tag + "-b")) {
            // Descending application name puts "-b" before "-a".
            String query = sessions(AGENT_CLUSTER) + "?applicationName=" + tag + "&sortColumn=applicationName&sortDirection=DESC";
            // the snapshot and persist jobs bring both sessions into the table
            await().atMost(WAIT).until(() -> applicationNames(query + "&limit=2"), List.of(tag + "-b", tag + "-a")::equals);
            // Offset 1 with limit 1 skips "-b" and yields "-a".
            assertThat(applicationNames(query + "&limit=1&offset=1")).containsExactly(tag + "-a");
        }
    }

    @Test
    void collectionGoesOnForOthersAfterClusterIsDeleted() throws SQLException {
        register(AGENT_CLUSTER, ClusterType.EE);
        register(OTHER_AGENT_CLUSTER, ClusterType.EE);
        patchSettings(AGENT_CLUSTER, new SessionSettings().collectionEnabled(true).collectionInterval(1));
        patchSettings(OTHER_AGENT_CLUSTER, new SessionSettings().collectionEnabled(true).collectionInterval(1));
        // Waiting for any session of the first cluster shows that collection is running before it
        // is deleted.
        await().atMost(WAIT).until(() -> rest().getForObject(sessions(AGENT_CLUSTER), Session[].class).length > 0);

        // A connection tagged after the deletion must still appear for the other cluster, so
        // collection for it goes on.
        rest().delete(API + "/" + AGENT_CLUSTER);
        String tag = "test-" + UUID.randomUUID();
        try (Connection ignored = connect(tag)) {
            await().atMost(WAIT).until(() -> applicationNames(sessions(OTHER_AGENT_CLUSTER) + "?applicationName=" + tag),
                    List.of(tag)::equals);
        }
    }

    @Test
    void runningQueryIsCancelled() throws Exception {
        register(AGENT_CLUSTER, ClusterType.EE);
        try (Connection connection = connect("test-cancel"); Statement statement = connection.createStatement()) {
            // The backend pid is the id the cancel and terminate endpoints take.
            int pid = backendPid(connection);
            // execute blocks for 30 seconds, so it runs on another thread; the SQLState becomes
            // the exception message for the assertion below.
            var sleep = CompletableFuture.runAsync(() -> {
                try {
                    statement.execute("select pg_sleep(30)");
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getSQLState(), e);
                }
            });
            // Cancelling only makes sense once the backend is inside pg_sleep, so this waits for
            // that wait event.
            await().atMost(WAIT).until(() -> dsl.fetchExists(DSL.table("pg_stat_activity"),
                    DSL.field("pid").eq(pid), DSL.field("wait_event").eq("PgSleep")));

            // Cancel aborts the running statement and leaves the connection open.
            assertThat(post(AGENT_CLUSTER, pid, "cancel")).isEqualTo(HttpStatus.NO_CONTENT);
            // 57014: query_canceled
            assertThatThrownBy(() -> sleep.get(WAIT.toSeconds(), TimeUnit.SECONDS)).cause().hasMessage("57014");
        }
        // the agent refuses a pid that is no backend
        assertThat(post(AGENT_CLUSTER, 1, "cancel")).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY);
    }

    @Test
    void sessionIsTerminated() throws Exception {
        register(AGENT_CLUSTER, ClusterType.EE);
        try (Connection connection = connect("test-terminate")) {
            int pid = backendPid(connection);

            assertThat(post(AGENT_CLUSTER, pid, "terminate")).isEqualTo(HttpStatus.NO_CONTENT);
            // Terminate closes the connection, after which isValid, with a one-second timeout,
            // turns false.
            await().atMost(WAIT).until(() -> !connection.isValid(1));
            // Once the backend is gone, terminating the same pid is refused with 422.
            await().atMost(WAIT).until(() -> HttpStatus.UNPROCESSABLE_ENTITY.equals(post(AGENT_CLUSTER, pid, "terminate")));
        }
    }

    @Test
    void badSortValueIsBadRequest() {
        // the value is refused before the cluster is looked up
        String sessions = sessions(UUID.randomUUID());
        // The cluster id is random and unregistered, so 400 rather than 404 shows that the value
        // is checked first.
        assertThat(rest().getForEntity(sessions + "?sortColumn=bogus", String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(rest().getForEntity(sessions + "?sortDirection=bogus", String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    private static String sessions(UUID clusterId) {
        return API + "/" + clusterId + "/sessions";
    }

    private HttpStatusCode patchSettings(UUID clusterId, SessionSettings settings) {
        // Only the status is returned; callers compare it or ignore it.
        return rest().exchange(sessions(clusterId) + "/settings", HttpMethod.PATCH, new HttpEntity<>(settings), Void.class)
                .getStatusCode();
    }

    private HttpStatusCode post(UUID clusterId, int pid, String action) {
        // Posts with no body to sessions/{pid}/{action}.
        return rest().postForEntity(sessions(clusterId) + "/" + pid + "/" + action, null, String.class)
                .getStatusCode();
    }

    private List<String> applicationNames(String url) {
        // Keeps the reply order, so sorting and paging can be asserted on the names.
        return Arrays.stream(rest().getForObject(url, Session[].class)).map(Session::getApplicationName).toList();
    }

    private static int backendPid(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("select pg_backend_pid()")) {
            // The query returns one row, so next() is called once before reading column 1.
            rs.next();
            return rs.getInt(1);
        }
    }
}
