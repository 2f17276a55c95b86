package br.com.quabelix.seniorx.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.camel.Message;
import org.apache.camel.RoutesBuilder;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.spi.Registry;
import org.apache.camel.test.junit5.CamelTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;

import stub.seniorx.platform.TenantServiceStub;

/**
 * Teste da pesquisa de tenants pelo RabbitMQ, com o dublê do serviço de tenants.
 *
 */
class TenantAPITest extends CamelTestSupport {

    /** Conexão com o RabbitMQ local. */
    @Override
    protected void bindToRegistry(final Registry registry) {
        // Needs a RabbitMQ broker on localhost for both the stub and the API routes.
        registry.bind("connectionFactory", new CachingConnectionFactory("localhost"));
    }

    /** Dublê e rota da API, que envia os pedidos também a mock:requests. */
    @Override
    protected RoutesBuilder[] createRouteBuilders() {
        return new RoutesBuilder[] {new TenantServiceStub(), new RouteBuilder() {
            @Override
            public void configure() {
                // Counts each request sent to the service. interceptSendToEndpoint still lets the
                // message go on to RabbitMQ.
                interceptSendToEndpoint("spring-rabbitmq:platform.tenant*").to("mock:requests");
                new TenantAPI(this).searchTenant("direct:search", exchange -> exchange.getMessage()
                        .setBody(exchange.getMessage().getBody(GetTenantByNameOutput.class).tenant), "seda:result");
            }
        } };
    }

    /** Tenant encontrado é pedido uma vez e guardado; desconhecido é pedido sempre. */
    @Test
    void searchesTenantAndCachesOnlyFoundOnes() {
        final MockEndpoint requests = getMockEndpoint("mock:requests");

        final Message found = search("globex", "globex.com.br");
        assertEquals("globex.com.br", found.getBody(Tenant.class).domain);
        // The username header set by prepareHeaders comes back on the reply through the stub.
        assertEquals("admin@globex.com.br", found.getHeader("username"));
        assertEquals("globex", search("globex", null).getBody(Tenant.class).name);
        // globex was requested once because the second search was served from the cache. This
        // relies on the static TENANT_CACHE holding no globex entry when the test starts.
        assertEquals(1, requests.getReceivedCounter());

        assertNull(search("nobody", null).getBody());
        assertNull(search("nobody", null).getBody());
        // Unknown names are not cached, so each search adds a request: 1 + 2 = 3.
        assertEquals(3, requests.getReceivedCounter());
    }

    /**
     * Pesquisa um tenant e espera a mensagem enriquecida.
     *
     * @param name   nome do tenant.
     * @param domain domínio do tenant, ou null.
     * @return mensagem que chegou ao destino.
     */
    private Message search(final String name, final String domain) {
        template.send("direct:search", exchange -> {
            exchange.getMessage().setHeader(TenantAPI.SELECTOR_HEADER, name);
            exchange.getMessage().setHeader(TenantAPI.SELECTOR_DOMAIN_HEADER, domain);
        });
        return consumer.receive("seda:result", 10000L).getMessage();
    }

}
