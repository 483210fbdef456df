/*
 * Checks two pages served without login: a client-side route returns the HTML index page, and the
 * OpenAPI document lists the API's paths.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.ServiceTestBase;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

import static org.assertj.core.api.Assertions.assertThat;

class PagesTest extends ServiceTestBase {

    @Test
    void clientRouteGetsIndexPage() {
        // The random id stands for a route the server has no data for, yet it is still answered
        // with the index page.
        var page = anonymous.getForEntity("/clusters/" + UUID.randomUUID(), String.class);
        assertThat(page.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(page.getHeaders().getContentType().isCompatibleWith(MediaType.TEXT_HTML)).isTrue();
        assertThat(page.getBody()).contains("<html");
    }

    @Test
    void apiDocsDescribeTheApi() {
        var docs = anonymous.getForEntity("/v3/api-docs", String.class);
        assertThat(docs.getStatusCode()).isEqualTo(HttpStatus.OK);
        // One sessions path suffices to show that the generated docs include the clusters API.
        assertThat(docs.getBody()).contains("/adpgc/api/v1/clusters/{clusterId}/sessions/{sessionId}/terminate");
    }
}
