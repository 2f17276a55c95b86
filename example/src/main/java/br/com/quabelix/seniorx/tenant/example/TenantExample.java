package br.com.quabelix.seniorx.tenant.example;

import br.com.quabelix.seniorx.tenant.GetTenantByNameOutput;
import br.com.quabelix.seniorx.tenant.TenantAPI;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;

/**
 * Exemplo da API de tenants: pesquisa cada argumento ("nome" ou
 * "nome@domínio") e imprime o domínio do tenant encontrado.
 *
 */
public class TenantExample {

    /** Rota de entrada das pesquisas. */
    private static final String FROM = "direct:search";

    /** Rota das mensagens enriquecidas. */
    private static final String TO = "seda:answers";

    /** Espera máxima por resposta, em milissegundos. */
    private static final long TIMEOUT = 10000L;

    /**
     * Pesquisa os tenants, um após a resposta do anterior.
     *
     * @param args tenants a pesquisar.
     * @throws Exception se o Camel não iniciar.
     */
    public static void main(final String[] args) throws Exception {
        // Destroyed in finally, after try-with-resources has closed the context, so the routes
        // stop before their RabbitMQ connections close.
        final CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");

        try (CamelContext context = new DefaultCamelContext()) {
            // The spring-rabbitmq endpoints of both routes use this connection factory from the
            // registry.
            context.getRegistry().bind("connectionFactory", connectionFactory);
            context.addRoutes(new RouteBuilder() {
                @Override
                public void configure() {
                    new TenantAPI(this).searchTenant(FROM, TenantExample::enrich, TO);
                }
            });
            context.start();

            final ProducerTemplate producer = context.createProducerTemplate();
            final ConsumerTemplate consumer = context.createConsumerTemplate();

            for (final String arg : args) {
                final String[] selector = arg.split("@", 2);
                producer.send(FROM, exchange -> {
                    exchange.getMessage().setHeader(TenantAPI.SELECTOR_HEADER, selector[0]);
                    exchange.getMessage().setHeader(TenantAPI.SELECTOR_DOMAIN_HEADER,
                            selector.length > 1 ? selector[1] : null);
                });
                // A cache hit reaches TO during send, while a miss arrives later from the response
                // route. Waits up to 10 s and prints null on timeout.
                System.out.println(consumer.receiveBody(TO, TIMEOUT, String.class));
            }
        } finally {
            connectionFactory.destroy();
        }
    }

    /**
     * Enriquece a mensagem: nome pesquisado e domínio do tenant.
     *
     * @param exchange troca de mensagens.
     */
    private static void enrich(final Exchange exchange) {
        final Message message = exchange.getMessage();
        final GetTenantByNameOutput output = message.getBody(GetTenantByNameOutput.class);

        // Body is "name domain", or "name not found" when the answer has no tenant.
        message.setBody(message.getHeader(TenantAPI.SELECTOR_HEADER) + " "
                + (output.tenant == null ? "not found" : output.tenant.domain));
    }

}
