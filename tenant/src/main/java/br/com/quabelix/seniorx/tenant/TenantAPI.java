package br.com.quabelix.seniorx.tenant;

import br.com.quabelix.seniorx.messaging.camel.SeniorXMessageProducerRouteBuilder;
import br.com.quabelix.seniorx.messaging.camel.SeniorXMessagingRouteBuilder;

import java.time.Duration;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

/**
 * API de consulta de tenants na plataforma Senior X.
 *
 */
public class TenantAPI {

    /**
     * Domínio Senior X de tenants.
     */
    public static final String DOMAIN = "seniorx_integration";

    /**
     * Serviço Senior X de tenants.
     */
    public static final String SEARCH_TENANT_SERVICE = "search-tenant";

    /**
     * Header com nome do tenant.
     */
    public static final String SELECTOR_HEADER = "selector";

    /**
     * Header com domínio do tenant.
     */
    public static final String SELECTOR_DOMAIN_HEADER = "selector_domain";

    /**
     * Administrador.
     */
    private static final String ADMIN_USER = "admin";

    /**
     * Log de headers.
     */
    private static final String HEADERS_LOG = "${in.headers}";

    /**
     * Gerenciador de caches.
     */
    private static final CacheManager CACHE_MANAGER = CacheManagerBuilder.newCacheManagerBuilder().build(true);

    /**
     * Cache de dados de tenants.
     */
    private static final Cache<String, GetTenantByNameOutput> TENANT_CACHE =
            CACHE_MANAGER.createCache("tenantCache",
                    CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class,
                            GetTenantByNameOutput.class,
                            ResourcePoolsBuilder.heap(10000L))
                            .withExpiry(ExpiryPolicyBuilder.timeToLiveExpiration(Duration.ofSeconds(86400L))).build());

    private final RouteBuilder builder;

    /**
     * Construtor API de consulta de tenants na plataforma Senior X.
     *
     * @param builder builder de rotas Apache Camel.
     */
    public TenantAPI(final RouteBuilder builder) {
        this.builder = builder;
    }

    /**
     * Método da API de consulta de tenants na plataforma Senior X.
     *
     * @param from             rota de onde os dados estão vindo.
     * @param enrichWithTenant processador para enriquecer a mensagem com dados
     *                         do tenant encontrado.
     * @param to               rota para onde enviar a mensagem enriquecida com
     *                         dados do tenant.
     */
    public void searchTenant(final String from,
            final Processor enrichWithTenant,
            final String to) {
        // Defines two routes with fixed ids "search-tenant" and "search-tenant-response", so
        // searchTenant can be called only once per CamelContext. enrichWithTenant and to serve
        // both the cache-hit path and the response path.
        final SeniorXMessageProducerRouteBuilder searchTenant = doSearchTenant(from, enrichWithTenant, to);
        searchTenantResponse(searchTenant, enrichWithTenant, to);
    }

    /**
     * Efetua uma pesquisa de tenant na plataforma Senior X.
     *
     * @param from             rota de onde os dados estão vindo.
     * @param enrichWithTenant processador para enriquecer a mensagem com dados
     *                         do tenant encontrado.
     * @param to               rota para onde enviar a mensagem enriquecida com
     *                         dados do tenant.
     * @return builder de rotas para envio de mensagens para serviços da plataforma
     *         Senior X.
     */
    private SeniorXMessageProducerRouteBuilder doSearchTenant(final String from,
            final Processor enrichWithTenant,
            final String to) {

        // replyTo becomes "seniorx_integration.search-tenant". The request goes to exchange
        // "platform.tenant" with routing key "getTenantByName".
        final SeniorXMessageProducerRouteBuilder searchTenant =
                SeniorXMessagingRouteBuilder.toSeniorXService(builder)
                        .domain(DOMAIN)
                        .service(SEARCH_TENANT_SERVICE)
                        .tenant(TenantAPI::getTenant)
                        .tenantDomain(TenantAPI::getTenantDomain)
                        .user(this::getUser)
                        .destDomain("platform")
                        .destService("tenant")
                        .primitive("getTenantByName");

        // On a hit the enriched message goes to `to` here. On a miss this route ends after sending
        // the request, and the answer reaches `to` from the response route.
        builder.from(from)
                .routeId(SEARCH_TENANT_SERVICE)
                .to("log:" + SEARCH_TENANT_SERVICE)
                .log(HEADERS_LOG)
                .process(this::searchCache)
                .choice()
                .when(builder.method(this, "tenantCacheFound"))
                .process(enrichWithTenant)
                .to(to)
                .otherwise()
                .process(searchTenant::prepareHeaders)
                .process(this::prepareSearchTenant)
                .marshal(GetTenantByNameInput.GET_TENANT_BY_NAME_INPUT_FORMAT)
                .to("log:" + SEARCH_TENANT_SERVICE + "-marshalled")
                .log(HEADERS_LOG)
                .dynamicRouter(searchTenant.route())
                .endChoice();

        return searchTenant;
    }

    /**
     * Trata a resposta da pesquisa de tenant na plataforma Senior X.
     *
     * @param searchTenant     builder de rotas para envio de mensagens para
     *                         serviços da plataforma Senior X.
     * @param enrichWithTenant processador para enriquecer a mensagem com dados
     *                         do tenant encontrado.
     * @param to               rota para onde enviar a mensagem enriquecida com
     *                         dados do tenant.
     */
    private void searchTenantResponse(final SeniorXMessageProducerRouteBuilder searchTenant,
            final Processor enrichWithTenant,
            final String to) {
        // Runs on a new exchange for each reply from RabbitMQ. The output is cached before
        // enrichWithTenant may replace the body.
        searchTenant.fromResponse()
                .routeId(SEARCH_TENANT_SERVICE + "-response")
                .to("log:" + SEARCH_TENANT_SERVICE + "-response")
                .log(HEADERS_LOG)
                .unmarshal(GetTenantByNameOutput.GET_TENANT_BY_NAME_OUTPUT_FORMAT)
                .process(this::addToCache)
                .process(enrichWithTenant)
                .to(to);
    }

    /**
     * Obtém o nome do tenant do header.
     *
     * @param exchange troca de mensagens.
     * @return o nome do tenant.
     */
    public static String getTenant(final Exchange exchange) {
        // The selector header must be present, since it names the tenant for both the cache key
        // and the request.
        return exchange.getMessage().getHeader(SELECTOR_HEADER).toString();
    }

    /**
     * Obtém o domínio do tenant do header.
     *
     * @param exchange troca de mensagens.
     * @return o domínio do tenant, null se não houver.
     */
    public static String getTenantDomain(final Exchange exchange) {
        final Object domain = exchange.getMessage().getHeader(SELECTOR_DOMAIN_HEADER);

        // Returns null rather than the text "null", so a missing domain stays absent in the
        // headers and in getUser.
        if (domain == null) {
            return null;
        }

        return domain.toString();
    }

    /**
     * Obtém o administrador do tenant do header.
     *
     * @param exchange troca de mensagens.
     * @return o usuário sendo administrador.
     */
    private String getUser(final Exchange exchange) {
        final String selectorDomain = getTenantDomain(exchange);

        if (selectorDomain != null) {
            return ADMIN_USER + "@" + selectorDomain;
        }

        return ADMIN_USER;
    }

    /**
     * Procura dados de tenant em cache.
     *
     * @param exchange troca de mensagens.
     */
    private void searchCache(final Exchange exchange) {
        // TENANT_CACHE is static and shared by every TenantAPI in the JVM: at most 10000 entries
        // on heap, each expiring 86400 s (24 h) after being put. It is keyed by the searched name,
        // and the body is replaced only on a hit.
        final GetTenantByNameOutput tenant = TENANT_CACHE.get(getTenant(exchange));

        if (tenant != null) {
            exchange.getMessage().setBody(tenant);
        }
    }

    /**
     * Verifica se achou tenant em cache.
     *
     * @param body corpo da mensagem.
     * @return se corpo é uma instância de GetTenantByNameOutput.
     */
    public boolean tenantCacheFound(final Object body) {
        // Public because the choice calls it by name through builder.method, so renaming it breaks
        // the route. Camel binds the message body to the parameter.
        return body instanceof GetTenantByNameOutput;
    }

    /**
     * Prepara envio do pedido para buscar dados de tenant.
     *
     * @param exchange troca de mensagens.
     */
    private void prepareSearchTenant(final Exchange exchange) {
        final Message message = exchange.getMessage();

        final GetTenantByNameInput body = new GetTenantByNameInput();
        // The request carries only the name. The domain travels in the headers set by
        // prepareHeaders.
        body.tenantName = getTenant(exchange);

        message.setBody(body);
    }

    /**
     * Adiciona dados de tenant obtidos do serviço ao cache.
     *
     * @param exchange troca de mensagens.
     */
    private void addToCache(final Exchange exchange) {
        final Message message = exchange.getMessage();
        // Not-found answers have a null tenant and are not cached, so unknown names go to the
        // service every time. The key is the name the service returned.
        final GetTenantByNameOutput output = (GetTenantByNameOutput) message.getBody();

        if (output.tenant != null) {
            TENANT_CACHE.put(output.tenant.name, output);
        }
    }

}
