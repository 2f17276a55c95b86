package br.com.quabelix.seniorx.messaging.camel;

import java.util.function.Function;

import org.apache.camel.Exchange;
import org.apache.camel.ExchangePropertyKey;
import org.apache.camel.Expression;
import org.apache.camel.Message;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.support.ExpressionAdapter;

/**
 * Builder de rotas para envio de mensagens para serviços da plataforma Senior X
 * e recebimento das respostas, via RabbitMQ.
 *
 */
public class SeniorXMessageProducerRouteBuilder {

    /** Header com nome do tenant. */
    public static final String TENANT_HEADER = "tenant";

    /** Header com domínio do tenant. */
    public static final String TENANT_DOMAIN_HEADER = "tenantDomain";

    /** Header com usuário. */
    public static final String USERNAME_HEADER = "username";

    /** Header com primitiva chamada. */
    public static final String PRIMITIVE_HEADER = "primitive";

    /** Header com exchange de resposta. */
    public static final String REPLY_TO_HEADER = "replyTo";

    /** Sufixo da primitiva de resposta. */
    public static final String RESPONSE_SUFFIX = "Response";

    /** Prefixo dos endpoints RabbitMQ. */
    private static final String RABBITMQ = "spring-rabbitmq:";

    /** Builder de rotas Apache Camel. */
    private final RouteBuilder builder;

    /** Domínio e serviço de origem, que recebem a resposta. */
    private String domain, service;

    /** Funções que leem tenant, domínio do tenant e usuário da troca de mensagens. */
    private Function<Exchange, String> tenant, tenantDomain, user;

    /** Domínio, serviço e primitiva de destino. */
    private String destDomain, destService, primitive;

    /**
     * Construtor do builder de rotas para envio de mensagens.
     *
     * @param builder builder de rotas Apache Camel.
     */
    SeniorXMessageProducerRouteBuilder(final RouteBuilder builder) {
        this.builder = builder;
    }

    /** Define o domínio de origem. */
    public SeniorXMessageProducerRouteBuilder domain(final String domain) {
        this.domain = domain;
        return this;
    }

    /** Define o serviço de origem. */
    public SeniorXMessageProducerRouteBuilder service(final String service) {
        this.service = service;
        return this;
    }

    /** Define como ler o tenant. */
    public SeniorXMessageProducerRouteBuilder tenant(final Function<Exchange, String> tenant) {
        this.tenant = tenant;
        return this;
    }

    /** Define como ler o domínio do tenant. */
    public SeniorXMessageProducerRouteBuilder tenantDomain(final Function<Exchange, String> tenantDomain) {
        this.tenantDomain = tenantDomain;
        return this;
    }

    /** Define como ler o usuário. */
    public SeniorXMessageProducerRouteBuilder user(final Function<Exchange, String> user) {
        this.user = user;
        return this;
    }

    /** Define o domínio de destino. */
    public SeniorXMessageProducerRouteBuilder destDomain(final String destDomain) {
        this.destDomain = destDomain;
        return this;
    }

    /** Define o serviço de destino. */
    public SeniorXMessageProducerRouteBuilder destService(final String destService) {
        this.destService = destService;
        return this;
    }

    /** Define a primitiva de destino. */
    public SeniorXMessageProducerRouteBuilder primitive(final String primitive) {
        this.primitive = primitive;
        return this;
    }

    /**
     * Prepara os headers lidos pela plataforma Senior X.
     *
     * @param exchange troca de mensagens.
     */
    public void prepareHeaders(final Exchange exchange) {
        // The tenant, tenantDomain and user functions must be set before a message reaches this.
        // Each is applied once per message.
        final Message message = exchange.getMessage();
        message.setHeader(TENANT_HEADER, tenant.apply(exchange));
        message.setHeader(TENANT_DOMAIN_HEADER, tenantDomain.apply(exchange));
        message.setHeader(USERNAME_HEADER, user.apply(exchange));
        message.setHeader(PRIMITIVE_HEADER, primitive);
        // fromResponse listens on this exchange with routing key primitive + RESPONSE_SUFFIX, so
        // replies must be sent there.
        message.setHeader(REPLY_TO_HEADER, replyTo());
    }

    /**
     * Rota do pedido: o endpoint de destino na primeira vez, depois null.
     *
     * @return expressão para o roteador dinâmico.
     */
    public Expression route() {
        // Built once when the route is defined, so destDomain, destService and primitive must be
        // set before this call, and later changes don't apply. Example:
        // "spring-rabbitmq:platform.tenant?routingKey=getTenantByName&disableReplyTo=true".
        // disableReplyTo sends without waiting for a reply, and the answer comes in on
        // fromResponse.
        final String request = RABBITMQ + destDomain + "." + destService
                + "?routingKey=" + primitive + "&disableReplyTo=true";

        return new ExpressionAdapter() {
            @Override
            public Object evaluate(final Exchange exchange) {
                // The dynamic router calls this again after each hop until it returns null.
                // SLIP_ENDPOINT is unset only on the first call, so the request is sent once and
                // the router then stops.
                return exchange.getProperty(ExchangePropertyKey.SLIP_ENDPOINT) == null ? request : null;
            }
        };
    }

    /**
     * Inicia a rota que consome as respostas do serviço de destino.
     *
     * @return definição da rota de resposta.
     */
    public RouteDefinition fromResponse() {
        // Queue and exchange share the name domain.service, e.g.
        // "seniorx_integration.search-tenant" with routing key "getTenantByNameResponse".
        // autoDeclare creates them and their binding.
        final String replyTo = replyTo();

        return builder.from(RABBITMQ + replyTo + "?queues=" + replyTo
                + "&routingKey=" + primitive + RESPONSE_SUFFIX + "&autoDeclare=true");
    }

    /**
     * Exchange das respostas: domínio e serviço de origem.
     *
     * @return nome da exchange de resposta.
     */
    private String replyTo() {
        // Domain and service must be set before prepareHeaders or fromResponse run.
        return domain + "." + service;
    }

}
