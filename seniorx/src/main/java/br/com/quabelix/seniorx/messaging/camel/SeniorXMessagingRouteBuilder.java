package br.com.quabelix.seniorx.messaging.camel;

import org.apache.camel.builder.RouteBuilder;

/**
 * Ponto de entrada dos builders de rotas de mensageria da plataforma Senior X.
 *
 */
public class SeniorXMessagingRouteBuilder {

    /**
     * Inicia um builder de rotas para envio de mensagens a um serviço da
     * plataforma Senior X.
     *
     * @param builder builder de rotas Apache Camel.
     * @return builder de rotas para envio de mensagens.
     */
    public static SeniorXMessageProducerRouteBuilder toSeniorXService(final RouteBuilder builder) {
        // The producer builder's constructor is package-private, so other packages obtain one only
        // through this method.
        return new SeniorXMessageProducerRouteBuilder(builder);
    }

}
