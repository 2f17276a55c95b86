package stub.seniorx.platform;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;

/**
 * Dublê do serviço de tenants da plataforma Senior X (um servidor na nuvem que
 * não está disponível aqui): responde aos pedidos getTenantByName recebidos
 * pelo RabbitMQ com os tenants do arquivo tenants.properties.
 *
 */
public class TenantServiceStub extends RouteBuilder {

    /** Tenants conhecidos: nome=domínio. */
    private final Properties tenants = new Properties();

    /** Rota do serviço de tenants. */
    @Override
    public void configure() throws Exception {
        try (InputStream data = TenantServiceStub.class.getResourceAsStream("/tenants.properties")) {
            tenants.load(data);
        }

        from("spring-rabbitmq:platform.tenant?queues=platform.tenant&routingKey=getTenantByName&autoDeclare=true")
                .unmarshal().json(Map.class)
                .process(this::answer)
                .marshal().json()
                .toD("spring-rabbitmq:${header.replyTo}?routingKey=${header.primitive}Response");
    }

    /**
     * Registra o pedido e monta a resposta: o tenant do nome pedido, ou vazia
     * se não houver.
     *
     * @param exchange troca de mensagens.
     */
    private void answer(final Exchange exchange) {
        final Message message = exchange.getMessage();
        final String name = (String) message.getBody(Map.class).get("tenantName");
        final String domain = tenants.getProperty(name);

        System.out.println("getTenantByName " + name + " " + message.getHeader("username"));
        message.setBody(domain == null ? Map.of()
                : Map.of("tenant", Map.of("name", name, "domain", domain)));
    }

    /**
     * Executa o dublê com o RabbitMQ local até ser interrompido.
     *
     * @param args não usados.
     * @throws Exception se o Camel não iniciar.
     */
    public static void main(final String[] args) throws Exception {
        try (CamelContext context = new DefaultCamelContext()) {
            context.getRegistry().bind("connectionFactory", new CachingConnectionFactory("localhost"));
            context.addRoutes(new TenantServiceStub());
            context.start();
            Thread.currentThread().join();
        }
    }

}
