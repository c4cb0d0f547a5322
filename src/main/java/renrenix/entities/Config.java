/*
 * Persists one configuration value for a company (emp) as a database row with an auto-increment
 * cfg key, and declares V, the catalogue of configuration variables with their metadata. A row
 * stores the name of its V constant in cfg_variavel and its value in cfg_string, cfg_text, cfg_int
 * or cfg_date; it can also carry usr and nfe columns. The getValor* readers fall back between the
 * string and text columns, and getValorInt, getValorBoolean, getEnum and getValorJson interpret
 * what is stored. The static V_* arrays pick ordered subsets of V; a constant may appear in
 * several arrays or in none. Validators and processors hang on the V singletons, so every user of
 * the enum sees the same ones.
 */
package renrenix.entities;

import gulahub.bot.CONFIG;
import gulahub.bot.MSG;

import java.io.PrintWriter;
import java.util.Date;

import softlenz.db2.Entity;
import softlenz.db2.PK;
import softlenz.json.JSONWraper;
import softlenz.json.Jsonnable;
import softlenz.util.Str;

/**
 * The primary key is the single cfg column with auto-increment. A new row therefore gets its id on
 * insert, and Config(int) builds an instance keyed on an existing id.
 */
@PK(columns = "cfg", autoIncrement = true)
public class Config extends Entity<Config> {

  /**
   * These constant names are the values that getEnum can return for the NFCe_ variables. getEnum
   * compares each constant's toString with the stored string, and this enum does not override
   * toString, so the stored text must match a name exactly, e.g. "ITEM_ISS".
   */
  public static enum ADICIONAIS {
    POR_FORA, ITEM, ITEM_ISS, ITEM_ISENTO
  }

  /**
   * Kinds of value a variable can hold. Every V constant starts as STRING unless its constructor
   * receives a TIPO, so boolean and numeric flags declared only with a description are still typed
   * STRING.
   */
  public static enum TIPO {
    TEXT, STRING, INT, DOUBLE, BOOLEAN, DATE, ARQUIVO, JSON
  }

  /**
   * Column names used by the getters and setters below. The emp, usr, nfe and emp_nome columns are
   * not listed here and appear as string literals instead.
   */
  public static class F {
    public static final String CFG = "cfg";
    public static final String VARIAVEL = "cfg_variavel";
    public static final String STRING = "cfg_string";
    public static final String TEXT = "cfg_text";
    public static final String INT = "cfg_int";
    public static final String DATE = "cfg_date";

    public static final String DESC = "_desc";
    public static final String TIPO = "_tipo";

  }

  /**
   * Optional hook carried by a V constant. It receives the company id, the variable and a JSON
   * value and returns a JSON value. Only GULAHUB_CHATBOT and GULAHUB_MSGS are built with one,
   * through the constructor that takes a Processador.
   */
  public interface Processador {
    public JSONWraper completa(int emp, V cfg, JSONWraper json);

    public JSONWraper limpa(int emp, V cfg, JSONWraper json);
  }

  /**
   * Optional check attached to a V constant through setValidador. It gets the company, the user,
   * the variable and the candidate value, and it may throw. No constant gets one at construction,
   * so validador() returns null until something installs one.
   */
  public interface Validador {
    public boolean valida(int emp, int usr, V variavel, Object valor) throws Exception;
  }

  /**
   * Catalogue of configuration variables. Each constant's name is what a Config row stores in
   * cfg_variavel, via setVariavel(V), and V.valueOf maps it back in getEnum. Renaming a constant
   * therefore orphans rows already saved under the old name. The constructor overloads chosen by
   * each constant set its description, default text, TIPO, NF-e flag, enum class, cache flag or
   * processor.
   */
  public static enum V implements Jsonnable {
    /**
     * Constants built from a description alone keep tipo STRING, an empty default and nfe false.
     */
    OAUTH_IFOOD("Integracao iFood"),
    OAUTH_STONE_CONCILIACAO("Conciliação Stone"),
    OAUTH_EFI("Integracao EFÍ"),
    OAUTH_INTER("Integracao Inter"),
    OAUTH_BEERPASS("Integracao Beerpass"),

    CONSUMIDOR_LOGO("URL do Logo do estabelecimento"),
    CONSUMIDOR_SAUDACAO("Saudação"),
    CONSUMIDOR_CHECKIN("Checkin (C/m = codigo de mesa / mural)"),
    CONSUMIDOR_CHECKIN_LOCALIZACAO("Checkin (C/m = codigo de mesa / mural)"),

    /**
     * Two-argument constants also set def. For flags the default is "S" or "N", the same letters
     * setValorBoolean writes and getValorBoolean accepts.
     */
    NAVEGACAO_VENDE_POR_DELIVERY("Vende por Delivery (s/N)", "N"),
    NAVEGACAO_ABRE_MESA_AUTOMATICO_BALANCA("Funcionalidade de mesa automática na Balança (s/N)", "N"),
    NAVEGACAO_ABRE_MESA_COM_TXT("Funcionalidade de mesa aberta com importação de texto (s/N)", "N"),
    NAVEGACAO_BOTAO_VENDA_INDIVIDUAL("Botão de Abre Venda Individual (S/n)", "S"),
    NAVEGACAO_BOTAO_VENDA_BALCAO("Botão de Abre Venda Balcão (S/n)", "S"),
    NAVEGACAO_BOTAO_VENDA_DELIVERY("Botão de Abre Venda Delivery (s/N)", "N"),
    NAVEGACAO_BOTAO_VENDA_TXT("Botão de Abre Venda com Importação de Texto - Txt (s/N)", "N"),
    NAVEGACAO_BOTAO_VENDA_AUTO("Botão de Abre Venda automática na Balança (s/N)", "N"),
    NAVEGACAO_BOTAO_VENDA_ESPERA("Botão de Abre Venda Fila de Espera (s/N)", "N"),
    NAVEGACAO_VENDA_LOCALIZACAO("Habilita localização da Venda (s/N)", "N"),
    NAVEGACAO_VENDA_CLIENTE_UNICA("Cliente pode abrir somente uma venda (s/N)", "N"),
    NAVEGACAO_VENDA_INDIVIDUAL_CLIENTE("Venda individual com cliente identificado (s/N)", "N"),
    NAVEGACAO_VENDA_INDIVIDUAL_CHECK_IN_OUT("Venda individual com check-in e check-out (s/N)", "N"),
    NAVEGACAO_VENDA_INDIVIDUAL_1_PESSOA("Venda individual com somente 1 pessoa (s/N)", "N"),
    NAVEGACAO_VENDA_INDIVIDUAL_REPETIR_NUMERO("Permite reutilização de número após venda fechada (S/n)", "S"),
    NAVEGACAO_ENTER_TELA_VENDA("ENTER na tela de vendas, abre sequencial/individual/delivery/balcão/txt/Nada (s/i/d/b/t/N)", "N"),
    NAVEGACAO_RAPIDO_TELA_VENDA("Botao Rápido na tela de vendas, abre sequencial/individual/delivery/balcão/txt/Nada (c/s/i/d/b/t/N)", "N"),
    NAVEGACAO_BOTAO_NOVA_VENDA("Botão NOVA abre sequencial/individual/delivery/balcão/txt/Nada (s/i/d/b/t/N)", "N"),

    NAVEGACAO_VENDA_SEQUENCIAL("Descrição da venda vazio gera número sequencial (S/n)", "S"),
    NAVEGACAO_NAO_CONFIRMA_SOMENTE_FECHA("Elimina confirmação para somente fecha (s/N)", "N"),
    NAVEGACAO_SEM_TECLADO_VIRTUAL_NA_VENDA("Elimina teclado virtual na venda (s/N)", "N"),
    NAVEGACAO_TROCA_RAPIDA_DE_USUARIO("Habilita troca rápida de usuario com ESC (s/N)", "N"),
    NAVEGACAO_SOLICITA_GARCOM_LANCAMENTO("Solicita garçom no lançamento de produtos (s/N)", "N"),
    NAVEGACAO_ENCERRA_AO_IMPRIMIR_CONTA("Encerra mesa para pedidos ao imprimir conta (s/N)", "N"),
    NAVEGACAO_ENTREGA_ITEM_AO_FECHAR_VENDA("Entrega itens ao fechar mesa (s/N)", "N"),
    NAVEGACAO_REPIQUE("Casa cobra repique (S/n)", "S"),
    NAVEGACAO_COUVERT("Casa cobra couvert (s/N)", "N"),
    NAVEGACAO_MANOBRISTA("Casa cobra manobrista (s/N)", "N"),
    NAVEGACAO_PERMITE_TURNO_CAIXA_NEGATIVO("Permite fechamento de turno com caixa negativo (s/N)", "N"),
    /**
     * Numeric defaults are kept as text under tipo STRING. A stored "5" can still be read as 5
     * through getValorInt, which parses the string column.
     */
    NAVEGACAO_PRAZO_PADRAO_CONTAGEM("Prazo para alimentação de contagem (padrão: 5 dias)", "5"),
    NAVEGACAO_PRAZO_GERENTE_TURNOS("Gerente pode visualizar turnos de até (padrão: 999 dias)", "999"),
    /**
     * Several descriptions embed JSON examples with double quotes, which is why toJson escapes
     * descriptions before writing them out.
     */
    NAVEGACAO_COUVERT_COBRANCA("Cobrança do couvert JSON {\"desc\":\"Couvert\", \"destacado\":true, \"servico\":true, \"produto\":false, \"csosn\":\"102\" }"),
    NAVEGACAO_REPIQUE_COBRANCA("Cobrança do repique JSON {\"desc\":\"Gorjeta\", \"percent\":10}"),
    NAVEGACAO_GORJETA_DESCRICAO("Descricao da Gorjeta na Conta (deprecado)"),
    NAVEGACAO_REPIQUE_ZERO("Inicia Repique com Zero por padrão", "N"),
    NAVEGACAO_PADRAO_MINHAS_MESAS("Somente minhas mesas por padrão (s/N)", "N"),
    NAVEGACAO_MESA_NUMERICA_INCREMENTAL("Mesa numérica incremental (s/N)", "N"),
    NAVEGACAO_IMPRIME_PIX_CONTA("Imprime QRCode Pix na conta (G-ChatBot GulaHUB, S-Todos, T-Valor Total, 0-Valor Zero, D-Dividido)"),
    NAVEGACAO_IMPRIME_OBS_CONTA("Imprime observacoes na conta (s/N)", "N"),
    NAVEGACAO_IMPRIME_DESCONTO_CONTA("Imprime discriminação de desconto na conta (s/N)", "N"),
    NAVEGACAO_IMPRIME_ITENS_CONTA("Imprime conta com itens em ordem de Hora, Alfabética ou Agrupado (H/a/g)", "H"),
    NAVEGACAO_IMPRIME_ITENS_CANCELADOS_EM_PRODUCAO("Imprime cancelamentos em produção (s/N)", "N"),
    NAVEGACAO_IMPRIME_VALORES_ZERO_NA_CONTA("Imprime itens com valor ZERO na conta (s/N)", "N"),
    NAVEGACAO_BALCAO_SEM_COUVERT("Venda de balcão é sem couvert (s/N)", "N"),
    NAVEGACAO_BALCAO_VENDAITEM_INDIVIDUALIZADOS("Venda de balcão e individual é com itens desmembrados (s/N)", "N"),
    NAVEGACAO_BALCAO_ENTREGA_IMEDIATA("Venda de balcão itens com entrega imediata (s/N)", "N"),
    NAVEGACAO_INDIVIDUAL_VENDAITEM_INDIVIDUALIZADOS("Venda individual é com itens desmembrados (s/N)", "N"),
    NAVEGACAO_MESA_VENDAITEM_INDIVIDUALIZADOS("Venda de mesa é com itens desmembrados (s/N)", "N"),
    NAVEGACAO_BALCAO_CLEANUP("Fecha vendas Balcão sem produtos automaticamente (S/n)", "S"),
    NAVEGACAO_FICHA_PARA_VENDA_NAO_PAGA("Emite fichas em venda sem pagamento (s/N)", "N"),
    NAVEGACAO_FICHA_IMPRESSA_APOS_PAGAMENTO_COMPLETO("Imprime ficha automaticamente após pagamento completo (s/N)", "N"),
    NAVEGACAO_FICHA_VENDAITEM_STATUS("Status de item após impressão de ficha: (E)ntregue/(p)ausa/(f)ila", "E"),
    NAVEGACAO_FICHA_BOTAO_IMPRIME("Exibe botão imprime ficha (s/N)", "N"),
    NAVEGACAO_CONTA_BOTAO_OCULTA("Oculta botão exibe conta (s/N)", "N"),
    NAVEGACAO_REPLICA_BOTAO_IMPRIME("Exibe botão imprime réplica para expedição (s/N)", "N"),
    NAVEGACAO_ETIQUETAS_FORMATO("Etiquetas no formato: (A-2ppppppqqqqDX; B-2pppppvvvvvvX; C-2ppppppQQqqqX; D-2ppppppvvvvvX;)", "A"),
    NAVEGACAO_PRODUCAO_APOS_PAGAMENTO_COMPLETO("Produção acionada após pagamento completo (s/N)", "N"),
    NAVEGACAO_OFERECE_LEMBRAR_IMPRESSORA("Exibe checkbox de lembrar impressora (S/n)", "S"),
    NAVEGACAO_PERMITE_TRANSICAO_TURNO("Permite transicionamento de turno (s/N)", "N"),
    NAVEGACAO_SOMENTE_BOTAO_CONFIRMAR_CESTA("Apresentar somente botao incluir e confirmar cesta (S/n)", "S"),
    NAVEGACAO_HABILITA_COMANDO_DE_VOZ("Habilita comando de voz (s/N)", "N"),
    NAVEGACAO_SOME_VENDA_SEM_CONSUMO("Desaparecer venda fechada sem consumo (S/n)", "S"),
    NAVEGACAO_GULAHUB_TELA_VENDAS("Exibe GulaHUB/iFood na tela de vendas (s/N)", "N"),
    NAVEGACAO_INCLUI_DIRETO_NA_CESTA("Inclui produto sem opcoes direto na cesta (s/N)", "N"),
    NAVEGACAO_FECHA_VENDA_APOS_PAGAMENTO("Fecha venda automaticamente após pagamento (0/n segundos)", "0"),
    /**
     * Passing the TIPO explicitly selects the three-argument (TIPO, String, String) constructor.
     * The stored type is still STRING, the same as the default.
     */
    NAVEGACAO_MESA_PRIMEIRO_LANCAMENTO_DEFINE_GARCON(TIPO.STRING, "Primeiro lançamento define usuário da comanda (S/n)", "N"),
    NAVEGACAO_TELA_VENDA(TIPO.STRING, "Versão da tela de vendas (1,2)", "1"),

    CC_ATIVO("Conta Raiz de Ativo (ex:A)", "A"),
    CC_CAIXA("Conta Caixa (ex:A.CX)", "A.CX"),
    CC_ATIVO_RECEBIVEIS("Conta Raiz de Ativo de Recebiveis (ex:A.R)", "A.R"),
    CC_ATIVO_RECEBIVEIS_X("Conta de Recebiveis Transitória(ex:A.R.X)", "A.R.X"),
    CC_ATIVO_ESTOQUE("Conta Raiz de Ativo de Estoque (ex:E)", "E"),
    CC_RECEITA("Conta Raiz de Receita (ex:R)", "R"),
    CC_VENDA_PRODUTO("Conta Raiz de Receita de Produtos (ex:R.P)", "R.P"),
    CC_VENDA_REPIQUE("Conta de Receita de Repique (ex:R.Repique)", "R.Repique"),
    CC_VENDA_COUVERT("Conta de Receita de Couvert (ex:R.Couvert)"),
    CC_VENDA_MANOBRISTA("Conta de Receita de Manobrista (ex:R.Manobrista)"),
    CC_VENDA_ENTREGA("Conta de Receita de Entrega (ex:R.Entrega)"),
    CC_VENDA_EXTRAS("Conta de Receita de Extras (ex:R.Extras)"),
    CC_DESCONTO("Conta raiz para classificação de Descontos (X.Desc)"),
    CC_DESCONTO_TOTAL("Conta para Descontos Total em Venda (X.Desc.Mont.Total)"),
    CC_DESCONTO_PARCIAL("Conta para Descontos Parciais em Venda (X.Desc.Mont.Parcial)"),
    CC_DESCONTO_ARREDONDAMENTO("Conta para Descontos para Arredondamento (X.Desc.Tipo.Arred)"),
    CC_X_AJUSTES_SALDO("Conta para ajustes de saldos (X.Ajustes)"),
    CC_PASSIVO("Conta Raiz de Passivo (P)", "P"),
    CC_PASSIVO_FORNECEDORES("Conta Raiz de Passivo com Fornecedores (P.F)", "P.F"),
    CC_PASSIVO_PESSOAL("Conta Raiz de Passivo com Pessoal (P.P)", "P.P"),
    CC_DESPESA("Conta Raiz de Despesa (ex:D)", "D"),
    CC_DESPESA_PESSOAL("Conta Raiz de Despesa com Pessoal (D.P)", "D.P"),
    CC_PROVISAO("Conta Raiz de Provisao (V)", "V"),
    CC_PROVISAO_PESSOAL("Conta Raiz de Provisao com Pessoal (V.P)", "V.P"),
    CC_PASSIVO_IMPOSTOS("Conta Raiz de Passivo com Impostos (P.I)", "P.I"),
    CC_AJUSTE("Conta Raiz de Ajustes (J)", "J"),
    CC_CUSTO("Conta Raiz de Custo (ex:C)", "C"),
    CC_DESPESA_ESTOQUE("Conta Raiz de Custo de Estoque (C.E)", "C.E"),
    CC_DESPESA_TAXA_CARTAO("Conta para lançamento de taxas de cartão (C.F.Cartao)"),
    CC_DESPESA_BOLETO("Conta para lançamento de custo de boleto (D.Fin.Boleto)"),
    CC_DESPESA_JUROS("Conta para lançamento de juros (D.Fin.Juros)"),

    EMAIL_RESUMO_TURNO("Emails para envio do resumo de turno"),
    EMAIL_RESUMO_FINANCEIRO("Emails para envio do resumo financeiro"),
    EMAIL_RESUMO_COMPRAS("Emails para envio do resumo de compras"),
    EMAIL_CERTIFICADO_EXPIRANDO("Emails para envio de aviso de certificado expirando"),

    MSG_COMPRA("Mensagem enviada no final do pedido de Compra"),

    BANK_SICOOB("Token Sicoob"),

    MEIO_PAGAMENTO_PAGSEGURO_USUARIO("PagSeguro - email"),
    MEIO_PAGAMENTO_PAGSEGURO_TOKEN("PagSeguro - token"),
    /**
     * BOOLEAN is set only as metadata. The value itself is still read and written through the S/N
     * text helpers of Config.
     */
    MEIO_PAGAMENTO_PAGSEGURO_ISPRODUCAO(TIPO.BOOLEAN, "PagSeguro - é produção?"),

    MEIO_PAGAMENTO_CIELO_CHECKOUT("Cielo Checkout habilitado (s/N)", "N"),
    MEIO_PAGAMENTO_CIELO_CHECKOUT_MERCHANT_ID("Cielo Checkout - MerchantID"),
    MEIO_PAGAMENTO_CIELO_CHECKOUT_MERCHANT_KEY("Cielo Checkout - MerchantKey"),
    MEIO_PAGAMENTO_CIELO_CLIENT_ID("Cielo - ClientID"),
    MEIO_PAGAMENTO_CIELO_ACCESS_TOKEN("Cielo - Access Token"),
    MEIO_PAGAMENTO_CIELO_MERCHANT_ID("Cielo - MerchantID"),
    MEIO_PAGAMENTO_CIELO_ISPRODUCAO(TIPO.BOOLEAN, "Cielo - é produção?"),
    MEIO_PAGAMENTO_CIELO_LIO("Cielo - config LIO"),
    MEIO_PAGAMENTO_CIELO_PORTAL("Cielo - credenciais do portal [ec|usuario|senha]"),
    /**
     * The description and the default are both a complete JSON document, kept as a STRING-typed
     * value.
     */
    MEIO_PAGAMENTO_SMART_POS(TIPO.STRING, "SmartPOS json:{\"server\":\"https://smartpos.example/\",\"menu\":[{\"label\":\"Vendas\",\"uri\":\"#vendas\"},{\"label\":\"TEF\",\"uri\":\"#vendas.tef\"},{\"label\":\"Ponto\",\"uri\":\"#rh.ponto\"}]}",
        "{\"server\":\"https://smartpos.example/\",\"menu\":[{\"label\":\"Vendas\",\"uri\":\"#vendas\"},{\"label\":\"TEF\",\"uri\":\"#vendas.tef\"},{\"label\":\"Ponto\",\"uri\":\"#rh.ponto\"}]}"),
    MEIO_PAGAMENTO_SMART_POS_ESPELHADO("SmartPOS espelhado à tela de vendas (s/N)", "N"),
    MEIO_PAGAMENTO_JUNO_CLIENT_ID("Juno - Client ID"),
    MEIO_PAGAMENTO_JUNO_CLIENT_SECRET("Juno - Client Secret"),
    MEIO_PAGAMENTO_JUNO_TOKEN("Juno - Token (nao altere)"),
    MEIO_PAGAMENTO_GERENCIANET_CLIENT_ID("GerenciaNet - Client ID"),
    MEIO_PAGAMENTO_GERENCIANET_CLIENT_SECRET("GerenciaNet - Client Secret"),
    MEIO_PAGAMENTO_GERENCIANET_TOKEN("GerenciaNet - Token (não altere)"),
    /**
     * ARQUIVO marks variables whose value comes from an uploaded file. The two certificate entries
     * are the only ones with this type.
     */
    MEIO_PAGAMENTO_GERENCIANET_CERTIFICADO(TIPO.ARQUIVO, "GerenciaNet - Certificado (upload)"),
    MEIO_PAGAMENTO_GERENCIANET_ULTIMO_PIX("GerenciaNet - Ultima leitura de PIX (não altere)"),
    MEIO_PAGAMENTO_GERENCIANET_WEBHOOK_CONFIGURADO("GerenciaNet - Webhook configurado (não altere)"),
    MEIO_PAGAMENTO_INTER_CERTIFICADO(TIPO.ARQUIVO, "Inter - Certificado P12 ou PFX (upload)"),
    MEIO_PAGAMENTO_INTER_CLIENT_ID("Inter - ClientID"),
    MEIO_PAGAMENTO_INTER_CLIENT_SECRET("Inter - ClientSecret"),
    MEIO_PAGAMENTO_INTER_TOKEN("Inter - Token (não altere)"),
    MEIO_PAGAMENTO_REDE_CLIENT_ID("Rede-Itaú - Client ID"),
    MEIO_PAGAMENTO_REDE_CLIENT_SECRET("Rede-Itaú - Client Secret"),
    MEIO_PAGAMENTO_REDE_TOKEN("Rede-Itaú - Token (nao altere)"),
    MEIO_PAGAMENTO_STONE_CONCILIACAO("Stone Conciliacao json:{\"stonecode\":\"99999999\"}"),

    /**
     * INT-typed entries hold numeric codes. setValorInt writes them to cfg_int, and getValor then
     * returns an Integer for that row.
     */
    DELIVERY_PRODUTO_GENERICO(TIPO.INT, "Código# do produto genérico para delivery"),
    DELIVERY_PRODUTO_TAXA_ENTREGA_IFOOD(TIPO.INT, "Código# do produto taxa de entrega iFood"),
    DELIVERY_PRODUTO_TAXA_ENTREGA_ANOTAI(TIPO.INT, "Código# do produto taxa de entrega AnotaAí"),
    DELIVERY_IMPRIME_FICHA_PRODUCAO("Imprime comanda em produção para Delivery (S/n)", "S"),
    DELIVERY_FPG_IFOOD(TIPO.INT, "Código# da forma de pagamento iFood (* para sempre)"),
    DELIVERY_FPG_ANOTAI(TIPO.INT, "Código# da forma de pagamento AnotaAí"),
    DELIVERY_FPG_UBER(TIPO.INT, "Código# da forma de pagamento UberEats"),
    DELIVERY_FPG_RAPPI(TIPO.INT, "Código# da forma de pagamento Rappi"),
    DELIVERY_FPG_99(TIPO.INT, "Código# da forma de pagamento 99"),
    DELIVERY_FPG_ACCON(TIPO.INT, "Código# da forma de pagamento Accon"),
    DELIVERY_IFOOD_INTEGRADO_TELA_VENDAS(TIPO.STRING, "iFood integrado na tela de vendas (s/N)", "N"),
    DELIVERY_IFOOD_LIGADO(TIPO.STRING, "iFood - Aceitando pedidos (s/N)", "N"),
    DELIVERY_IFOOD_EVENTO_IMPRESSAO_EXPEDICAO(TIPO.STRING, "iFood - Evento de impressao de Expedicao (CONFIRMED, DISPATCHED)"),
    DELIVERY_IFOOD_EVENTO_EMISSAO_NF(TIPO.STRING, "iFood - Evento de emissão de NF (CONCLUDED, DISPATCHED)"),
    /**
     * This is the only constant built with cacheble false. Every other constant keeps the field's
     * initial value of true.
     */
    DELIVERY_IFOOD_CONFIRMACAO_AUTOMATICA(TIPO.STRING, "iFood - Confirmação automática (s/N)", "N", false),
    DELIVERY_IFOOD_TOKEN(TIPO.STRING, "iFood - Access token"),
    DELIVERY_CAMPAINHA_ATE_30S(TIPO.STRING, "Som de alerta 1 (-30s) ex:sound/Pin_Dropping.wav", "sound/Pin_Dropping.wav"),
    DELIVERY_CAMPAINHA_ATE_50S(TIPO.STRING, "Som de alerta 2 (-50s)", "sound/Computer_Error.wav"),
    DELIVERY_CAMPAINHA_ATE_80S(TIPO.STRING, "Som de alerta 3 (-80s)", "sound/Store_Door_Chime.wav"),
    DELIVERY_CAMPAINHA_MAIS_80S(TIPO.STRING, "Som de alerta 4 (+80s) ex: sound/Service_Bell.wav", "sound/Service_Bell.wav"),
    DELIVERY_VELLOCE_IKEY(TIPO.STRING, "Velloce - iKey"),
    DELIVERY_FOODY_TOKEN(TIPO.STRING, "Foody - Token"),
    DELIVERY_BEERPASS_CHAVEINTEGRACAO(TIPO.STRING, "Beerpass - Chave Integracao"),
    DELIVERY_BEERPASS_USUARIOINTEGRACAO(TIPO.STRING, "Beerpass - Usuário Integracao"),
    DELIVERY_BEERPASS_SENHAINTEGRACAO(TIPO.STRING, "Beerpass - Senha Integracao"),
    DELIVERY_ACCON_TOKEN(TIPO.STRING, "Accon - Token de Segurança do Webhook"),
    DELIVERY_ACCON_LIGADO(TIPO.STRING, "Accon - Aceitando pedidos (S/n)", "S"),
    DELIVERY_ACCON_INTEGRADO_TELA_VENDAS(TIPO.STRING, "Accon integrado na tela de vendas (s/N)", "N"),
    DELIVERY_ACCON_REDE(TIPO.STRING, "Accon - Rede"),
    DELIVERY_ACCON_EMAIL(TIPO.STRING, "Accon - Email"),
    DELIVERY_ACCON_PASSWORD(TIPO.STRING, "Accon - Senha"),

    /**
     * GULAHUB_CHATBOT and GULAHUB_MSGS are the only JSON-typed constants with a processor. The
     * processor comes from the CONFIG and MSG classes of the bot package, which are evaluated when
     * V is first initialised.
     */
    GULAHUB_CHATBOT(TIPO.JSON, "Chatbot - Configuração", CONFIG.processador),
    GULAHUB_MSGS(TIPO.JSON, "Chatbot - Mensagens", MSG.processador),
    GULAHUB_ACEITA_DELIVERY(TIPO.STRING, "Aceita pedido para delivery (S/n)", "S"),
    GULAHUB_ACEITA_RETIRADA(TIPO.STRING, "Aceita pedido com retirada no estabelecimento (S/n)", "S"),
    GULAHUB_ACEITA_AUTOSERVICO(TIPO.STRING, "Presencial - Aceita consumo presencial auto-serviço (S/n)", "S"),
    GULAHUB_ACEITA_MESA(TIPO.STRING, "Mesa - Aceita consumo presencial em mesa (S/n)", "S"),
    GULAHUB_PRESENCIAL_PAGAMENTO_ANTECIPADO(TIPO.STRING, "Presencial - Consumo com pagamento antecipado (sim/nao/Cesta)", "C"),
    GULAHUB_MESA_PAGAMENTO_ANTECIPADO(TIPO.STRING, "Mesa - Consumo com pagamento antecipado (S/n)", "S"),
    GULAHUB_MESA_COM_REPIQUE(TIPO.STRING, "Mesa - Cobra repique (S/n)", "S"),
    GULAHUB_MESAS(TIPO.STRING, "Mesas - Se identificação é fixa (Mesa01,Mesa02,...)"),
    GULAHUB_PRESENCIAL_CONTINUO(TIPO.STRING, "Presencial - Consumo continuo - fecha no final (s/N)", "N"),
    GULAHUB_PRESENCIAL_PEDIDO_CONFIRMADO(TIPO.STRING, "Presencial - Com pedido já confirmado (S/n)", "S"),
    GULAHUB_PRESENCIAL_ITEM_PAUSADO(TIPO.STRING, "Presencial - Permite item pausado (s/N)", "N"),
    GULAHUB_MSG_PRONTO_AUTOSERVICO(TIPO.STRING, "Autoserviço - Mensagem para item pronto"),
    GULAHUB_MSG_PRONTO_MESA(TIPO.STRING, "Mesa - Mensagem para item pronto"),
    GULAHUB_ENTREGA_PROPRIA(TIPO.STRING, "Possui serviço de entrega própria (s/N)", "N"),
    GULAHUB_ENDERECO_RETIRADA(TIPO.STRING, "Endereço para retirada (HTML)"),
    GULAHUB_ENTREGA_INSTRUCOES(TIPO.STRING, "Instruções na tela de entrega (HTML)"),
    GULAHUB_PAGAMENTO_INSTRUCOES(TIPO.STRING, "Instruções na tela de pagamentos (HTML)"),
    GULAHUB_PRESENCIAL_INSTRUCOES(TIPO.STRING, "Instruções na tela de escolha do presencial (HTML)"),
    GULAHUB_MESAS_INSTRUCOES(TIPO.STRING, "Instruções na tela de escolha de mesa/localização (HTML)"),
    GULAHUB_PAGAMENTO_FPG_PIX(TIPO.STRING, "Forma de pagamento PIX (numero na tabela de formas de pagamentos)"),
    GULAHUB_PAGAMENTO_AO_ENTREGADOR(TIPO.STRING, "Pagamento manual ao entregador (s/N)", "N"),
    GULAHUB_PAGAMENTO_COM_OPERADOR(TIPO.STRING, "Pagamento manual com um operador de caixa (s/N)", "N"),
    GULAHUB_PAGAMENTO_EM_TOTEM(TIPO.STRING, "Pagamento em um Totem (s/N)", "N"),
    GULAHUB_PAGAMENTO_ONLINE(TIPO.STRING, "Pagamento online (s/N)", "N"),
    GULAHUB_PAGAMENTO_SALDO_MENSAGEM(TIPO.STRING, "Mensagem para o caso de permitir saldo de cliente (HTML)"),
    GULAHUB_TAXA_ENTREGA(TIPO.STRING, "Cálculo da taxa de entrega (JSON)"),
    GULAHUB_EM_TESTES(TIPO.STRING, "Em testes (valores abaixo de R$1) (S/n)", "S"),
    GULAHUB_DESCRICAO_ESTABELECIMENTO(TIPO.STRING, "Descrição do estabelecimento (HTML)"),
    GULAHUB_SKIN("Skin (JSON)"),
    GULAHUB_TITULO_ESTABELECIMENTO(TIPO.STRING, "Título do estabelecimento (HTML)"),
    GULAHUB_TITULO_ESTABELECIMENTO_PEQUENO(TIPO.STRING, "Título pequeno do estabelecimento (HTML)"),
    GULAHUB_HORARIOS_JANELAS_ENTREGAS(TIPO.STRING, "Janelas de entrega (Ex: */11:30~14:00/30|234567/18:00~02:00/60)"),
    GULAHUB_HORARIOS_JANELAS_RETIRADA(TIPO.STRING, "Janelas de retirada (Ex: 2345671/11:30~14:00/30|234567/18:00~02:00/60)"),
    /**
     * DOUBLE defaults are plain decimal text, such as "0.5". This class has no double getter, so
     * they are read as text through getValorString.
     */
    GULAHUB_ANTECEDENCIA_MINIMA_H(TIPO.DOUBLE, "Antecedência mínima em horas (padrão 0.5)", "0.5"),
    GULAHUB_ANTECEDENCIA_MAXIMA_H(TIPO.DOUBLE, "Antecedência máxima em horas (padrão 24)", "24"),
    GULAHUB_COBRANCA_PELA_PATAFORMA(TIPO.STRING, "Cobrança pela plataforma (s/N)", "N"),
    GULAHUB_INTEGRADO_TELA_VENDAS(TIPO.STRING, "Integrado à tela de vendas (s/N)", "N"),
    GULAHUB_LIGADO(TIPO.STRING, "LIGADO - Aceitando pedidos (s/N)", "N"),
    GULAHUB_FALE_CONOSCO_FONE(TIPO.STRING, "Fale conosco - fone (ex: 061-99999999"),
    GULAHUB_FALE_CONOSCO_ZAP(TIPO.STRING, "Fale conosco - whatsapp (ex: 556199999999)"),
    GULAHUB_FALE_CONOSCO_EMAIL(TIPO.STRING, "Fale conosco - e-mail"),
    GULAHUB_OCORRENCIAS_ZAP(TIPO.STRING, "Whatsapp de ocorrencias (whatsapp ex: 556199999999)"),
    GULAHUB_LOGO(TIPO.STRING, "URL do Logo da empresa"),
    GULAHUB_REPIQUE_DELIVERY_RETIRADA(TIPO.STRING, "Repique no Delivery ou Retirada (s/N)", "N"),
    GULAHUB_REPIQUE_PRESENCIAL(TIPO.STRING, "Repique no Presencial (S/n)", "S"),
    GULAHUB_COUVERT_PRESENCIAL(TIPO.STRING, "Couvert no Presencial (S/n)", "S"),
    GULAHUB_TOP_NUMERO(TIPO.STRING, "Top-X (X=?;  colocar -1 para omitir TOP)"),
    GULAHUB_CHATBOT_SELFIE(TIPO.STRING, "Chatbot - Exige selfie para checkin e pedido (s/N)", "N"),
    GULAHUB_CHATBOT_EXIGE_LOCALIZACAO(TIPO.STRING, "Chatbot - Exige localizacao para pedido (s/N)", "S"),
    GULAHUB_CHATBOT_CHECKIN_COMCOMANDA(TIPO.STRING, "Chatbot - Check-in com comanda física (S/n)", "S"),
    GULAHUB_CHATBOT_TOKEN_SEGURANCA(TIPO.STRING, "Chatbot - Token de segurança"),
    GULAHUB_CHATBOT_FONE_OBRIGATORIO(TIPO.STRING, "Chatbot - Fone obrigatório (S/n)", "S"),
    GULAHUB_CHATBOT_CHAMAR_GARCON(TIPO.STRING, "Chatbot - Pode chamar garcon (s/N)", "N"),
    GULAHUB_CHATBOT_PODE_PEDIR(TIPO.STRING, "Chatbot - Pode fazer pedidos (s/N)", "N"),
    GULAHUB_CHATBOT_PODE_PAGAR(TIPO.STRING, "Chatbot - Pode pagar (s/N)", "N"),
    GULAHUB_CHATBOT_POLITICA(TIPO.STRING, "Chatbot - Política (URL ou texto)"),
    GULAHUB_CHATBOT_RESPOSTA_LOCALIZACAO_SEM_COMANDA(TIPO.STRING, "Chatbot - Resposta para localizacao sem comanda (texto)"),
    GULAHUB_CHATBOT_ACAO_LOCALIZACAO_SEM_COMANDA(TIPO.STRING, "Chatbot - Ação para localizacao sem comanda (Abrir,Perguntar,Checkin,Erro,Nada)", "N"),
    GULAHUB_CHATBOT_NAO_PERMITE_REPETIR_LOCALIZACAO(TIPO.STRING, "Chatbot - Localizações que não podem ser repetidas (REGEX,REGEX,...)"),
    GULAHUB_CHATBOT_DIGITOS_MESA(TIPO.STRING, "Chatbot - Digitos para registro de localizacao numerica (mesa) (padrao=2)", "2"),
    GULAHUB_CHATBOT_EXPLICACAO_NOS_IMPRESSOS(TIPO.STRING, "Chatbot - Explicacao nos impressos: conta e ficha (texto)"),
    GULAHUB_CHATBOT_PROMOCOES(TIPO.STRING, "Chatbot - Promoções (json)"),
    GULAHUB_CHATBOT_CONFIRMACAO_COMANDA(TIPO.STRING, "Confirmação de comanda (Cesta, Não necessária)", "C"),

    LOCAL_TOKEN(TIPO.STRING, "Token de acesso para webhooks"),
    LOCAL_BALANCA_CLIENTE_HOST(TIPO.STRING, "Serviço local para Balança - Cliente"),
    LOCAL_IMPRESSORA_NFC_HOST(TIPO.STRING, "Serviço local para Impressão de NFC-e"),
    LOCAL_IMPRESSORA_NFC(TIPO.STRING, "Numero # da impressora para NFC-e", "1"),
    LOCAL_IMPRESSORA_NFC_TIPO(TIPO.STRING, "Tipo de Impressora NFC-e (D,E,F,W)"),
    LOCAL_IMPRESSORA_EXPEDICAO(TIPO.STRING, "Numero # da impressora para expedição (replica)"),
    LOCAL_IMPRESSORA_EXPEDICAO_TIPO(TIPO.STRING, "Tipo de impressora expedicao (D,E,F,W)"),
    LOCAL_MQTT(TIPO.STRING, "MQTT broker:port/topic (ex:broker.hivemq.com:8000/SEGREDO/e999)"),

    /**
     * Type-only constructor. The description stays null, so desc() and toJson report the
     * constant's name.
     */
    GOOGLE_TOKEN(TIPO.STRING),
    DROPBOX_TOKEN(TIPO.STRING),

    /**
     * These four are the only constants that carry an enum class, so they are the only ones
     * getEnum can resolve. Every other variable makes it throw "não possui classe". Their value is
     * the name of an ADICIONAIS constant stored as text.
     */
    NFCe_REPIQUE(ADICIONAIS.class),
    NFCe_COUVERT(ADICIONAIS.class),
    NFCe_MANOBRISTA(ADICIONAIS.class),
    NFCe_ENTREGA(ADICIONAIS.class),

    NFe_infAdFisco(TIPO.STRING, "NF-e infAdFisco"),
    NFe_infCpl(TIPO.STRING, "NF-e infCpl"),
    /**
     * Constants with no arguments keep every field at its initial value: tipo STRING, empty def,
     * null desc and nfe false.
     */
    NFe_ULTIMA_SINCRONIZACAO,

    APP_URL, GOOGLE_REDIRECT_URL,
    XML_IN_EMAIL_SERVER, XML_IN_EMAIL, XML_IN_EMAIL_PASS, XML_IN_EMAIL_PORT,
    FISCAL_CNPJ_AUTORIZADOS("CNPJ/CPF autorizados a baixar as NF"),
    FISCAL_PREFIXO_CODIGO_PRODUTO("Prefixo código de produto na NF"),
    FISCAL_NCM_GENERICO("NCM genérico (padrão:21069090/00000000)"),
    FISCAL_PRIORIDADE_SERVICO("Empresa com prioridade para serviço (s/N)", "N"),
    FISCAL_BOTAO_NFe("Botão para NFe (s/N)", "N"),
    FISCAL_BOTAO_NFSe("Botão para NFSe (s/N)", "N"),
    FISCAL_BOTAO_NFCe("Botão para NFCe / CFe (S/n)", "S"),
    FISCAL_NFCe_CONTINGENCIA("CE - Emissão de NFC-e (contingência) (s/N)", "N"),
    /**
     * A leading true sets the nfe flag reported by nfeEspecifico. Only FISCAL_CFe_VERSAO,
     * FISCAL_CE_SIGN_AC, FISCAL_CE_CNPJ_AC and FISCAL_MFe_CODIGO_ATIVACAO pass it.
     */
    FISCAL_CFe_VERSAO(true, "CE - Layout CFe (0.07 ou 0.08)", "0.07"),
    FISCAL_CE_SIGN_AC(true, "CE - Código de Vinculação da AC com o Contribuinte"),
    FISCAL_CE_CNPJ_AC(true, "CE - CNPJ da AC"),
    FISCAL_MFe_CODIGO_ATIVACAO(true, "CE - Código de ativação do MFe"),
    FISCAL_MFe_HOMOLOGACAO_CODIGO_ATIVACAO("CE - MFe Homologação: Código de ativação"),
    FISCAL_MFe_HOMOLOGACAO_CNPJ("CE - MFe Homologação: CNPJ Contribuinte"),
    FISCAL_MFe_HOMOLOGACAO_IE("CE - MFe Homologação: Inscrição Estadual"),
    FISCAL_MFe_HOMOLOGACAO_SIGN_AC("CE - MFe Homologação: Sign AC"),
    FISCAL_MFe_HOMOLOGACAO_CNPJ_AC("CE - MFe Homologação: CNPJ AC"),
    FISCAL_CE_STATUS_INTEGRADOR,
    FISCAL_CE_TROUBLE_INTEGRADOR("CE - Integrador com problema"),

    SMS_ANDROID_ID("AndroidID para envio de SMS"),
    ZAPI_URL("Url z-api para envio de whatsapp"),
    ZAPI_STATUS("Status z-api"),
    BOT_PLATAFORMAS_PROBLEMAS("Plataformas - Problemas de integração"),
    BOT_PLATAFORMAS_PLACED("Plataformas - Novo pedido colocado"),
    BOT_PLATAFORMAS_CANCELLED("Plataformas - Novo pedido cancelado"),
    BOT_PLATAFORMAS_1MINUTO("Plataformas - Pedido há mais de 1 minuto sem confirmacao"),
    BOT_PLATAFORMAS_5MINUTOS("Plataformas - Pedido há mais de 5 minutos sem confirmacao"),
    BOT_TURNO("Turno - início e encerramento"),
    BOT_COMPRAS("Compras - chegada de um novo XML"),
    BOT_COMPRAS_ASSOCIACAO("Compras - produto de fornecedor precisando de associação e associações criadas/alteradas"),
    BOT_PRODUTO_INDISPONIVEL("Produto - quando se tornar indisponível"),
    BOT_PRODUTO_NOVO("Produto - quando um novo produto for criado"),
    BOT_PRODUTO_ESTOQUE_MINIMO("Produto - quando o estoque baixou do mínimo"),
    BOT_FINANCEIRO_LANCAMENTOS("Financeiro - quando houver um lançamento manual"),
    BOT_FINANCEIRO_BOLETO("Financeiro - boletos do dia"),

    RENRENIX_DATA_CORTE,
    RENRENIX_MSG_INADIMPLENCIA,
    RENRENIX_CORTEZIA,
    RENRENIX_BOLETO,
    RENRENIX_COBRANCAS,
    RENRENIX_COBRANCA_FPG,

    GULAHUB_ZAP_BOT,

    INTEGRACOES_GS1_TOKEN,
    DELIVERY_ACCON_AUTH_TOKEN,

    MEIO_PAGAMENTO_SMART_POS_CAMBIARRA,
    /**
     * The lone semicolon ends the constant list after the trailing comma of the last constant,
     * which Java allows.
     */
    ;

    /**
     * Enum class whose constants are the allowed values. getEnum requires it to be non-null and an
     * enum type.
     */
    private Class c;
    /**
     * The field initialisers here (STRING, "", null, true, false) apply before each constructor
     * body, so each overload only overrides what it assigns.
     */
    private TIPO tipo = TIPO.STRING;
    private String desc;
    private String def = "";
    private Validador validador = null;
    /**
     * Public and mutable on a shared enum constant, so an assignment anywhere changes the value
     * for the whole program.
     */
    public boolean cacheble = true;
    /**
     * Also public and mutable. It is set at construction only for the two JSON chatbot constants
     * and is null for the rest.
     */
    public Processador processador = null;
    private boolean nfe = false;

    /**
     * Used by the constants declared without arguments. They end up with no enum class, so getEnum
     * rejects them.
     */
    V() {
      this.c = c;
    }

    V(Class c) {
      this.c = c;
    }

    V(TIPO tipo) {
      this.tipo = tipo;
    }

    /**
     * Description-only constructor, the most common form. It leaves def at "" and tipo at STRING.
     */
    V(String desc) {
      this.desc = desc;
    }

    /**
     * The boolean comes first so that (boolean, String) cannot be confused with the (String,
     * String) overload.
     */
    V(boolean nfe, String desc) {
      this.desc = desc;
      this.nfe = nfe;
    }

    /**
     * Description plus default. The default stays text even for numeric settings such as
     * NAVEGACAO_PRAZO_GERENTE_TURNOS with "999".
     */
    V(String desc, String def) {
      this.desc = desc;
      this.def = def;
    }

    /**
     * NF-e specific variable that also has a default; only FISCAL_CFe_VERSAO uses it.
     */
    V(boolean nfe, String desc, String def) {
      this.desc = desc;
      this.def = def;
      this.nfe = nfe;
    }

    /**
     * Explicit type with a description and the empty default.
     */
    V(TIPO tipo, String desc) {
      this.desc = desc;
      this.tipo = tipo;
    }

    /**
     * Explicit type, description and default, e.g. GULAHUB_ANTECEDENCIA_MAXIMA_H as DOUBLE with
     * "24".
     */
    V(TIPO tipo, String desc, String def) {
      this.desc = desc;
      this.tipo = tipo;
      this.def = def;
    }

    /**
     * Leaves def empty, so the JSON chatbot entries have no textual default.
     */
    V(TIPO tipo, String desc, Processador processador) {
      this.desc = desc;
      this.tipo = tipo;
      this.processador = processador;
    }

    /**
     * The only overload that can clear cacheble, used solely by
     * DELIVERY_IFOOD_CONFIRMACAO_AUTOMATICA.
     */
    V(TIPO tipo, String desc, String def, boolean cacheble) {
      this.desc = desc;
      this.tipo = tipo;
      this.def = def;
      this.cacheble = cacheble;
    }

    /**
     * Falls back to the constant name when no description was given, so callers never get null.
     * For example, APP_URL reports "APP_URL".
     */
    public String desc() {
      return desc == null ? name() : desc;
    }

    /**
     * Returns the flag set by the boolean-first constructors; it is false for all other constants.
     */
    public boolean nfeEspecifico() {
      return this.nfe;
    }

    public TIPO tipo() {
      return tipo;
    }

    /**
     * Returns "" rather than null for constants without a default, because def starts as the empty
     * string.
     */
    public String getDefault() {
      return def;
    }

    /**
     * Returns null unless setValidador has been called on this constant.
     */
    public Validador validador() {
      return validador;
    }

    /**
     * Mutates the shared enum constant and returns it for chaining. The validator installed last
     * replaces any earlier one for every caller.
     */
    public V setValidador(Validador v) {
      this.validador = v;
      return this;
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled.
     * For example, {"desc":…} becomes {\"desc\":…}. The name needs no escaping because enum names
     * are Java identifiers.
     */
    @Override
    public String toJson() {
      // descriptions may hold quotes (e.g. JSON examples), so escape them
      return new StringBuilder()
          .append("{\"name\": \"").append(name()).append("\"")
          .append(", \"desc\": \"").append(desc().replace("\\", "\\\\").replace("\"", "\\\"")).append("\"")
          .append("}")
          .toString();
    }

    /**
     * Writes the same text as toJson straight to the writer, without a trailing newline.
     */
    @Override
    public void printJson(PrintWriter writer) {
      writer.append(toJson());
    }

  }

  /**
   * Ordered group of the chart-of-accounts (CC_) variables. The order here differs from the
   * declaration order, so code that walks this array sees this sequence, not the enum order.
   */
  public static V[] V_CC = {
      V.CC_ATIVO, V.CC_CAIXA, V.CC_ATIVO_RECEBIVEIS, V.CC_ATIVO_RECEBIVEIS_X, V.CC_ATIVO_ESTOQUE,
      V.CC_RECEITA, V.CC_VENDA_PRODUTO, V.CC_VENDA_REPIQUE, V.CC_VENDA_COUVERT, V.CC_VENDA_MANOBRISTA, V.CC_VENDA_ENTREGA, V.CC_VENDA_EXTRAS,
      V.CC_PASSIVO, V.CC_PASSIVO_FORNECEDORES, V.CC_PASSIVO_PESSOAL, V.CC_PASSIVO_IMPOSTOS, V.CC_CUSTO, V.CC_DESPESA_ESTOQUE, V.CC_DESPESA_TAXA_CARTAO, V.CC_DESPESA_BOLETO, V.CC_DESPESA_JUROS, V.CC_DESPESA, V.CC_DESPESA_PESSOAL,
      V.CC_PROVISAO, V.CC_PROVISAO_PESSOAL, V.CC_DESCONTO, V.CC_DESCONTO_TOTAL, V.CC_DESCONTO_PARCIAL, V.CC_DESCONTO_ARREDONDAMENTO, V.CC_X_AJUSTES_SALDO, V.CC_AJUSTE,
  };

  /**
   * Besides the two e-mail summary entries, this group also holds the SMS and z-api variables.
   * EMAIL_RESUMO_COMPRAS and EMAIL_CERTIFICADO_EXPIRANDO are not in it.
   */
  public static V[] V_EMAIL = {
      V.EMAIL_RESUMO_TURNO, V.EMAIL_RESUMO_FINANCEIRO, V.SMS_ANDROID_ID, V.ZAPI_URL, V.ZAPI_STATUS
  };

  /**
   * Payment-method group. It holds the PagSeguro, Cielo, SmartPOS, Juno, GerenciaNet, Inter and
   * Stone entries in this order. The Rede entries, MEIO_PAGAMENTO_CIELO_PORTAL and
   * MEIO_PAGAMENTO_INTER_TOKEN are outside it.
   */
  public static V[] V_MEIO_PAGAMENTO = {
      V.MEIO_PAGAMENTO_PAGSEGURO_USUARIO, V.MEIO_PAGAMENTO_PAGSEGURO_TOKEN, V.MEIO_PAGAMENTO_PAGSEGURO_ISPRODUCAO,
      V.MEIO_PAGAMENTO_CIELO_CHECKOUT, V.MEIO_PAGAMENTO_CIELO_CHECKOUT_MERCHANT_ID, V.MEIO_PAGAMENTO_CIELO_CHECKOUT_MERCHANT_KEY,
      V.MEIO_PAGAMENTO_CIELO_CLIENT_ID, V.MEIO_PAGAMENTO_CIELO_MERCHANT_ID, V.MEIO_PAGAMENTO_CIELO_ACCESS_TOKEN, V.MEIO_PAGAMENTO_CIELO_ISPRODUCAO, V.MEIO_PAGAMENTO_CIELO_LIO,
      V.MEIO_PAGAMENTO_SMART_POS, V.MEIO_PAGAMENTO_SMART_POS_ESPELHADO,
      V.MEIO_PAGAMENTO_JUNO_CLIENT_ID, V.MEIO_PAGAMENTO_JUNO_CLIENT_SECRET, V.MEIO_PAGAMENTO_JUNO_TOKEN,
      V.MEIO_PAGAMENTO_GERENCIANET_CLIENT_ID, V.MEIO_PAGAMENTO_GERENCIANET_CLIENT_SECRET, V.MEIO_PAGAMENTO_GERENCIANET_CERTIFICADO, V.MEIO_PAGAMENTO_GERENCIANET_TOKEN, V.MEIO_PAGAMENTO_GERENCIANET_ULTIMO_PIX, V.MEIO_PAGAMENTO_GERENCIANET_WEBHOOK_CONFIGURADO,
      V.MEIO_PAGAMENTO_INTER_CERTIFICADO, V.MEIO_PAGAMENTO_INTER_CLIENT_ID, V.MEIO_PAGAMENTO_INTER_CLIENT_SECRET,

      V.MEIO_PAGAMENTO_STONE_CONCILIACAO,

  };

  /**
   * Delivery-integration group. It covers the DELIVERY_ constants except DELIVERY_IFOOD_LIGADO,
   * DELIVERY_IFOOD_TOKEN and DELIVERY_ACCON_AUTH_TOKEN.
   */
  public static V[] V_DELIVERY = {
      V.DELIVERY_PRODUTO_GENERICO, V.DELIVERY_PRODUTO_TAXA_ENTREGA_IFOOD, V.DELIVERY_PRODUTO_TAXA_ENTREGA_ANOTAI, V.DELIVERY_IMPRIME_FICHA_PRODUCAO,
      V.DELIVERY_FPG_IFOOD, V.DELIVERY_FPG_ANOTAI, V.DELIVERY_FPG_UBER, V.DELIVERY_FPG_RAPPI, V.DELIVERY_FPG_99, V.DELIVERY_FPG_ACCON,
      V.DELIVERY_IFOOD_EVENTO_EMISSAO_NF, V.DELIVERY_IFOOD_EVENTO_IMPRESSAO_EXPEDICAO, V.DELIVERY_IFOOD_INTEGRADO_TELA_VENDAS, V.DELIVERY_IFOOD_CONFIRMACAO_AUTOMATICA,
      V.DELIVERY_CAMPAINHA_ATE_30S, V.DELIVERY_CAMPAINHA_ATE_50S, V.DELIVERY_CAMPAINHA_ATE_80S, V.DELIVERY_CAMPAINHA_MAIS_80S, V.DELIVERY_VELLOCE_IKEY, V.DELIVERY_FOODY_TOKEN,
      V.DELIVERY_BEERPASS_CHAVEINTEGRACAO, V.DELIVERY_BEERPASS_USUARIOINTEGRACAO, V.DELIVERY_BEERPASS_SENHAINTEGRACAO,
      V.DELIVERY_ACCON_TOKEN, V.DELIVERY_ACCON_LIGADO, V.DELIVERY_ACCON_INTEGRADO_TELA_VENDAS, V.DELIVERY_ACCON_REDE, V.DELIVERY_ACCON_EMAIL, V.DELIVERY_ACCON_PASSWORD,
  };

  /**
   * GulaHUB group. It includes the two JSON chatbot constants, whose processors travel with them,
   * but not GULAHUB_ZAP_BOT.
   */
  public static V[] V_GULAHUB = {
      V.GULAHUB_CHATBOT, V.GULAHUB_INTEGRADO_TELA_VENDAS, V.GULAHUB_MSGS, V.GULAHUB_ACEITA_DELIVERY, V.GULAHUB_ACEITA_RETIRADA, V.GULAHUB_ACEITA_AUTOSERVICO, V.GULAHUB_ACEITA_MESA,
      V.GULAHUB_PRESENCIAL_PAGAMENTO_ANTECIPADO, V.GULAHUB_MESA_PAGAMENTO_ANTECIPADO, V.GULAHUB_MESA_COM_REPIQUE, V.GULAHUB_MESAS, V.GULAHUB_MESAS_INSTRUCOES,
      V.GULAHUB_PRESENCIAL_CONTINUO, V.GULAHUB_PRESENCIAL_PEDIDO_CONFIRMADO, V.GULAHUB_PRESENCIAL_ITEM_PAUSADO, V.GULAHUB_MSG_PRONTO_AUTOSERVICO, V.GULAHUB_MSG_PRONTO_MESA,
      V.GULAHUB_ENTREGA_PROPRIA, V.GULAHUB_ENDERECO_RETIRADA, V.GULAHUB_ENTREGA_INSTRUCOES, V.GULAHUB_PAGAMENTO_INSTRUCOES, V.GULAHUB_PRESENCIAL_INSTRUCOES,
      V.GULAHUB_PAGAMENTO_FPG_PIX, V.GULAHUB_PAGAMENTO_AO_ENTREGADOR, V.GULAHUB_PAGAMENTO_COM_OPERADOR, V.GULAHUB_PAGAMENTO_EM_TOTEM, V.GULAHUB_PAGAMENTO_ONLINE, V.GULAHUB_PAGAMENTO_SALDO_MENSAGEM,
      V.GULAHUB_TAXA_ENTREGA, V.GULAHUB_EM_TESTES, V.GULAHUB_SKIN, V.GULAHUB_TITULO_ESTABELECIMENTO, V.GULAHUB_TITULO_ESTABELECIMENTO_PEQUENO, V.GULAHUB_DESCRICAO_ESTABELECIMENTO,
      V.GULAHUB_HORARIOS_JANELAS_ENTREGAS, V.GULAHUB_HORARIOS_JANELAS_RETIRADA, V.GULAHUB_ANTECEDENCIA_MAXIMA_H, V.GULAHUB_ANTECEDENCIA_MINIMA_H,
      V.GULAHUB_COBRANCA_PELA_PATAFORMA, V.GULAHUB_LIGADO,
      V.GULAHUB_FALE_CONOSCO_FONE, V.GULAHUB_FALE_CONOSCO_ZAP, V.GULAHUB_FALE_CONOSCO_EMAIL, V.GULAHUB_OCORRENCIAS_ZAP, V.GULAHUB_LOGO,
      V.GULAHUB_COUVERT_PRESENCIAL, V.GULAHUB_REPIQUE_PRESENCIAL, V.GULAHUB_REPIQUE_DELIVERY_RETIRADA, V.GULAHUB_TOP_NUMERO,
      V.GULAHUB_CHATBOT_SELFIE, V.GULAHUB_CHATBOT_EXIGE_LOCALIZACAO, V.GULAHUB_CHATBOT_CHECKIN_COMCOMANDA, V.GULAHUB_CHATBOT_TOKEN_SEGURANCA, V.GULAHUB_CHATBOT_FONE_OBRIGATORIO, V.GULAHUB_CHATBOT_CHAMAR_GARCON, V.GULAHUB_CHATBOT_PODE_PEDIR, V.GULAHUB_CHATBOT_PODE_PAGAR,
      V.GULAHUB_CHATBOT_POLITICA, V.GULAHUB_CHATBOT_RESPOSTA_LOCALIZACAO_SEM_COMANDA, V.GULAHUB_CHATBOT_ACAO_LOCALIZACAO_SEM_COMANDA, 
      V.GULAHUB_CHATBOT_NAO_PERMITE_REPETIR_LOCALIZACAO, V.GULAHUB_CHATBOT_DIGITOS_MESA, V.GULAHUB_CHATBOT_EXPLICACAO_NOS_IMPRESSOS,
      V.GULAHUB_CHATBOT_PROMOCOES, V.GULAHUB_CHATBOT_CONFIRMACAO_COMANDA,
  };

  /**
   * Group of the BOT_ notification variables, in declaration order.
   */
  public static V[] V_BOT = {
      V.BOT_PLATAFORMAS_PROBLEMAS, V.BOT_PLATAFORMAS_PLACED, V.BOT_PLATAFORMAS_CANCELLED, V.BOT_PLATAFORMAS_1MINUTO, V.BOT_PLATAFORMAS_5MINUTOS,
      V.BOT_TURNO, V.BOT_COMPRAS, V.BOT_COMPRAS_ASSOCIACAO,
      V.BOT_PRODUTO_INDISPONIVEL, V.BOT_PRODUTO_NOVO, V.BOT_PRODUTO_ESTOQUE_MINIMO,
      V.BOT_FINANCEIRO_LANCAMENTOS, V.BOT_FINANCEIRO_BOLETO,
  };

  /**
   * Group of the LOCAL_ variables except LOCAL_IMPRESSORA_NFC_HOST.
   */
  public static V[] V_LOCAL = {
      V.LOCAL_TOKEN, V.LOCAL_BALANCA_CLIENTE_HOST, V.LOCAL_IMPRESSORA_NFC, V.LOCAL_IMPRESSORA_NFC_TIPO, V.LOCAL_IMPRESSORA_EXPEDICAO, V.LOCAL_IMPRESSORA_EXPEDICAO_TIPO, V.LOCAL_MQTT
  };

  /**
   * Mixed selection from several areas, such as navigation, delivery sounds, fiscal buttons,
   * SmartPOS mirroring, MQTT and the sales-screen version. Many of these constants also appear in
   * V_NAVEGACAO or another group.
   */
  public static V[] V_CARREGADO_COM_NA_SESSAO_DO_USUARIO = {
      V.NAVEGACAO_TROCA_RAPIDA_DE_USUARIO, 
      V.NAVEGACAO_REPIQUE, V.NAVEGACAO_COUVERT, V.NAVEGACAO_MANOBRISTA,
      V.NAVEGACAO_VENDA_LOCALIZACAO, V.NAVEGACAO_VENDA_INDIVIDUAL_CHECK_IN_OUT, V.NAVEGACAO_VENDA_INDIVIDUAL_CLIENTE, V.NAVEGACAO_VENDA_INDIVIDUAL_1_PESSOA, V.NAVEGACAO_VENDA_CLIENTE_UNICA,
      V.NAVEGACAO_SOLICITA_GARCOM_LANCAMENTO, V.NAVEGACAO_SEM_TECLADO_VIRTUAL_NA_VENDA, V.NAVEGACAO_SOMENTE_BOTAO_CONFIRMAR_CESTA, V.NAVEGACAO_INCLUI_DIRETO_NA_CESTA,
      V.NAVEGACAO_FECHA_VENDA_APOS_PAGAMENTO,
      V.NAVEGACAO_CONTA_BOTAO_OCULTA, V.NAVEGACAO_FICHA_BOTAO_IMPRIME, V.NAVEGACAO_REPLICA_BOTAO_IMPRIME, V.NAVEGACAO_ETIQUETAS_FORMATO,
      V.NAVEGACAO_COUVERT_COBRANCA, V.NAVEGACAO_REPIQUE_COBRANCA,
      V.NAVEGACAO_OFERECE_LEMBRAR_IMPRESSORA, V.NAVEGACAO_BOTAO_VENDA_INDIVIDUAL, V.NAVEGACAO_BOTAO_VENDA_BALCAO, V.NAVEGACAO_BOTAO_VENDA_DELIVERY,
      V.NAVEGACAO_BOTAO_VENDA_TXT, V.NAVEGACAO_BOTAO_VENDA_AUTO, V.NAVEGACAO_BOTAO_VENDA_ESPERA,
      V.NAVEGACAO_HABILITA_COMANDO_DE_VOZ, V.NAVEGACAO_PADRAO_MINHAS_MESAS,
      V.NAVEGACAO_ENTER_TELA_VENDA, V.NAVEGACAO_RAPIDO_TELA_VENDA, V.NAVEGACAO_BOTAO_NOVA_VENDA, V.NAVEGACAO_VENDA_SEQUENCIAL,
      V.DELIVERY_IFOOD_INTEGRADO_TELA_VENDAS, V.GULAHUB_INTEGRADO_TELA_VENDAS, V.DELIVERY_CAMPAINHA_ATE_30S, V.DELIVERY_CAMPAINHA_ATE_50S, V.DELIVERY_CAMPAINHA_ATE_80S, V.DELIVERY_CAMPAINHA_MAIS_80S,
      V.FISCAL_BOTAO_NFe, V.FISCAL_BOTAO_NFSe, V.FISCAL_BOTAO_NFCe,
      V.MEIO_PAGAMENTO_SMART_POS_ESPELHADO,
      V.LOCAL_MQTT, V.NAVEGACAO_TELA_VENDA,
  };

  /**
   * Navigation group. It covers the NAVEGACAO_ constants in an order of its own, ending with
   * NAVEGACAO_TELA_VENDA.
   */
  public static V[] V_NAVEGACAO = {
      V.NAVEGACAO_BOTAO_VENDA_INDIVIDUAL, V.NAVEGACAO_BOTAO_VENDA_BALCAO, V.NAVEGACAO_BOTAO_VENDA_DELIVERY, V.NAVEGACAO_BOTAO_VENDA_TXT, V.NAVEGACAO_BOTAO_VENDA_AUTO, V.NAVEGACAO_BOTAO_VENDA_ESPERA,
      V.NAVEGACAO_ENTER_TELA_VENDA, V.NAVEGACAO_RAPIDO_TELA_VENDA, V.NAVEGACAO_BOTAO_NOVA_VENDA, V.NAVEGACAO_VENDA_SEQUENCIAL, V.NAVEGACAO_VENDA_CLIENTE_UNICA,
      V.NAVEGACAO_VENDA_LOCALIZACAO, V.NAVEGACAO_VENDA_INDIVIDUAL_CHECK_IN_OUT, V.NAVEGACAO_VENDA_INDIVIDUAL_CLIENTE, V.NAVEGACAO_VENDA_INDIVIDUAL_1_PESSOA, V.NAVEGACAO_VENDA_INDIVIDUAL_REPETIR_NUMERO,
      V.NAVEGACAO_VENDE_POR_DELIVERY, V.NAVEGACAO_ABRE_MESA_AUTOMATICO_BALANCA, V.NAVEGACAO_ABRE_MESA_COM_TXT, V.NAVEGACAO_REPIQUE, V.NAVEGACAO_COUVERT, V.NAVEGACAO_MANOBRISTA,
      V.NAVEGACAO_PERMITE_TURNO_CAIXA_NEGATIVO, V.NAVEGACAO_NAO_CONFIRMA_SOMENTE_FECHA, V.NAVEGACAO_SEM_TECLADO_VIRTUAL_NA_VENDA, V.NAVEGACAO_TROCA_RAPIDA_DE_USUARIO,
      V.NAVEGACAO_SOLICITA_GARCOM_LANCAMENTO, V.NAVEGACAO_ENCERRA_AO_IMPRIMIR_CONTA,
      V.NAVEGACAO_ENTREGA_ITEM_AO_FECHAR_VENDA, V.NAVEGACAO_PRAZO_PADRAO_CONTAGEM, V.NAVEGACAO_PRAZO_GERENTE_TURNOS,
      V.NAVEGACAO_COUVERT_COBRANCA, V.NAVEGACAO_REPIQUE_COBRANCA, V.NAVEGACAO_GORJETA_DESCRICAO, V.NAVEGACAO_REPIQUE_ZERO,
      V.NAVEGACAO_PADRAO_MINHAS_MESAS, V.NAVEGACAO_MESA_NUMERICA_INCREMENTAL,
      V.NAVEGACAO_IMPRIME_VALORES_ZERO_NA_CONTA, V.NAVEGACAO_IMPRIME_PIX_CONTA, V.NAVEGACAO_IMPRIME_OBS_CONTA, V.NAVEGACAO_IMPRIME_DESCONTO_CONTA,
      V.NAVEGACAO_IMPRIME_ITENS_CONTA, V.NAVEGACAO_IMPRIME_ITENS_CANCELADOS_EM_PRODUCAO, V.NAVEGACAO_BALCAO_CLEANUP,
      V.NAVEGACAO_BALCAO_ENTREGA_IMEDIATA, V.NAVEGACAO_BALCAO_VENDAITEM_INDIVIDUALIZADOS, V.NAVEGACAO_BALCAO_SEM_COUVERT,
      V.NAVEGACAO_INDIVIDUAL_VENDAITEM_INDIVIDUALIZADOS, V.NAVEGACAO_MESA_VENDAITEM_INDIVIDUALIZADOS, V.NAVEGACAO_FICHA_VENDAITEM_STATUS,
      V.NAVEGACAO_FICHA_PARA_VENDA_NAO_PAGA, V.NAVEGACAO_FICHA_IMPRESSA_APOS_PAGAMENTO_COMPLETO, V.NAVEGACAO_FICHA_BOTAO_IMPRIME,
      V.NAVEGACAO_CONTA_BOTAO_OCULTA, V.NAVEGACAO_REPLICA_BOTAO_IMPRIME, V.NAVEGACAO_PRODUCAO_APOS_PAGAMENTO_COMPLETO,
      V.NAVEGACAO_ETIQUETAS_FORMATO, V.NAVEGACAO_OFERECE_LEMBRAR_IMPRESSORA, V.NAVEGACAO_PERMITE_TRANSICAO_TURNO,
      V.NAVEGACAO_SOMENTE_BOTAO_CONFIRMAR_CESTA, V.NAVEGACAO_SOME_VENDA_SEM_CONSUMO, V.NAVEGACAO_INCLUI_DIRETO_NA_CESTA,
      V.NAVEGACAO_FECHA_VENDA_APOS_PAGAMENTO, V.NAVEGACAO_HABILITA_COMANDO_DE_VOZ, V.NAVEGACAO_MESA_PRIMEIRO_LANCAMENTO_DEFINE_GARCON, V.NAVEGACAO_TELA_VENDA,
  };

  /**
   * Holds three of the four CONSUMIDOR_ constants; CONSUMIDOR_CHECKIN_LOCALIZACAO is not included.
   */
  public static V[] V_CONSUMIDOR = {
      V.CONSUMIDOR_LOGO, V.CONSUMIDOR_SAUDACAO, V.CONSUMIDOR_CHECKIN,
  };

  /**
   * Group of the five OAUTH_ variables, in declaration order.
   */
  public static V[] V_OAUTH = {
      V.OAUTH_IFOOD, V.OAUTH_STONE_CONCILIACAO, V.OAUTH_EFI, V.OAUTH_INTER, V.OAUTH_BEERPASS,
  };

  /**
   * Fiscal group. The FISCAL_MFe_HOMOLOGACAO_ entries and FISCAL_CE_STATUS_INTEGRADOR are outside
   * it. The three FISCAL_BOTAO_ entries also sit in V_CARREGADO_COM_NA_SESSAO_DO_USUARIO.
   */
  public static V[] V_FISCAL = {
      V.FISCAL_PREFIXO_CODIGO_PRODUTO, V.FISCAL_CNPJ_AUTORIZADOS, V.FISCAL_NCM_GENERICO, V.FISCAL_PRIORIDADE_SERVICO,
      V.FISCAL_BOTAO_NFe, V.FISCAL_BOTAO_NFSe, V.FISCAL_BOTAO_NFCe,
      V.FISCAL_CFe_VERSAO, V.FISCAL_CE_SIGN_AC, V.FISCAL_CE_CNPJ_AC, V.FISCAL_MFe_CODIGO_ATIVACAO, V.FISCAL_NFCe_CONTINGENCIA,
      V.FISCAL_CE_TROUBLE_INTEGRADOR,
  };

  /**
   * Holds only two of the RENRENIX_ constants. The others appear in no group.
   */
  public static V[] V_RENRENIX = {
      V.RENRENIX_DATA_CORTE, V.RENRENIX_MSG_INADIMPLENCIA,
  };

  /**
   * Single-entry group holding MSG_COMPRA.
   */
  public static V[] V_MSG = {
      V.MSG_COMPRA,
  };

  /**
   * Empty instance, with nothing set beyond what Entity sets up.
   */
  public Config() {
  }

  /**
   * Builds an instance that refers to an existing row by its key. clearChanged runs after the
   * setter, so the key assigned here is not left among the instance's recorded changes.
   */
  public Config(int cfg) {
    setCfg(cfg);
    clearChanged();
  }

  /**
   * Builds an instance for one company and variable, with both set and change tracking cleared
   * afterwards. The value columns are still unset, so the getValor* readers see empty columns
   * until they are loaded or set.
   */
  public Config(int emp, V v) {
    this.setEmp(emp).setVariavel(v);
    clearChanged();
  }

  /**
   * Reads the company column through the literal "emp", the same name setEmp writes.
   */
  public int getEmp() {
    return getInt("emp");
  }

  /**
   * Returns the stored constant name, e.g. "NAVEGACAO_REPIQUE", not a V. getEnum turns it back
   * into a V with V.valueOf.
   */
  public String getVariavel() {
    return getString(F.VARIAVEL);
  }

  /**
   * Chooses a column by which one is non-null: cfg_int first, which gives a boxed Integer, then
   * cfg_text, then the string path. For example, a row with cfg_string "N" after
   * setValorText("abc") returns "abc" here, even though getValorString still returns "N".
   */
  public Object getValor() {
    if (!isNull(F.INT)) {
      return getValorInt();
    } else if (!isNull(F.TEXT)) {
      return getValorText();
    } else {
      return getValorString();
    }
  }

  /**
   * The string column is tried first, so a number kept as text wins over cfg_int. Only when that
   * read gives 0 is cfg_int consulted. If that also gives 0, the string is reduced by
   * Str.onlyDigits and parsed. For example, with cfg_string "5 dias" and cfg_int null, if getInt
   * gives 0 for that text, the digits "5" give 5. A stored 0 looks the same as no value.
   */
  public int getValorInt() {
    int result = getInt(F.STRING);
    if (result == 0) {
      result = getInt(F.INT);
      if (result == 0) {
        // Runs only after both direct reads gave 0. If the string has no digits, s is empty and
        // the result stays 0.
        String s = Str.onlyDigits(getString(F.STRING));
        if (!s.isEmpty()) {
          result = Str.strToInt(s);
        }
      }
    }
    return result;
  }

  /**
   * Prefers cfg_string and returns cfg_text only when the string column is empty and the text
   * column is not. This lets values written by setValorText or setValorJson still come back
   * through the string getters.
   */
  public String getValorString() {
    if (getString(F.STRING).isEmpty() && !getString(F.TEXT).isEmpty()) {
      return getString(F.TEXT);
    } else {
      return getString(F.STRING);
    }
  }

  /**
   * Lower-cases the same fallback result, so callers can compare without regard to case.
   */
  public String getValorStringLowerCase() {
    return getValorString().toLowerCase();
  }

  /**
   * Mirror of getValorString. It prefers cfg_text and falls back to cfg_string, so short values
   * saved with setValorString are still visible to getValorJson.
   */
  public String getValorText() {
    if (getString(F.TEXT).isEmpty() && !getString(F.STRING).isEmpty()) {
      return getString(F.STRING);
    } else {
      return getString(F.TEXT);
    }
  }

  /**
   * Reads cfg_date only. There is no fallback to the text columns.
   */
  public Date getValorDate() {
    return getDate(F.DATE);
  }

  /**
   * Key setter used by Config(int). Being set0IsNull, it gets a 0 id differently from a plain set.
   */
  public Config setCfg(int cfg) {
    set0IsNull(F.CFG, cfg);
    return this;
  }

  /**
   * Company setter. It also goes through set0IsNull, so a company id of 0 is handled apart from
   * real ids.
   */
  public Config setEmp(int emp) {
    set0IsNull("emp", emp);
    return this;
  }

  /**
   * Sets the nfe column. Nothing in this class connects it to V.nfeEspecifico; the two are
   * separate.
   */
  public Config setNFe(int nfe) {
    set0IsNull("nfe", nfe);
    return this;
  }

  /**
   * Sets the optional user column, which getUsr reads back.
   */
  public Config setUsr(int usr) {
    set0IsNull("usr", usr);
    return this;
  }

  /**
   * Stores the constant's name, or clears the column for null. A null V therefore never reaches
   * v.name().
   */
  public Config setVariavel(V v) {
    if (v == null) {
      return setNull(F.VARIAVEL);
    } else {
      return setVariavel(v.name());
    }
  }

  /**
   * Raw-name overload. Through setEmptyIsNull, an empty string is treated like a missing value
   * rather than stored as a name.
   */
  public Config setVariavel(String s) {
    return setEmptyIsNull(F.VARIAVEL, s);
  }

  /**
   * Encodes booleans as "S" or "N" in the string column. getValorBoolean accepts "S", so a written
   * true reads back as true.
   */
  public Config setValorBoolean(boolean b) {
    return setValorString(b ? "S" : "N");
  }

  /**
   * Writes cfg_string through setEmptyIsNull with 100 as its extra argument, which bounds the
   * values meant for this column. Longer content belongs in setValorText.
   */
  public Config setValorString(String s) {
    setEmptyIsNull(F.STRING, s, 100);
    return this;
  }

  /**
   * Writes cfg_text without touching cfg_string. If an older string value is still stored,
   * getValorString keeps returning it instead of this text.
   */
  public Config setValorText(String s) {
    set(F.TEXT, s);
    return this;
  }

  /**
   * Takes a boxed Integer, so null can be written to clear cfg_int. Once cfg_int is null, getValor
   * no longer returns an Integer.
   */
  public Config setValorInt(Integer i) {
    set(F.INT, i);
    return this;
  }

  /**
   * Writes exactly what setValorText writes, to the same column.
   */
  @Deprecated
  public Config setTextValue(String s) {
    set(F.TEXT, s);
    return this;
  }

  /**
   * Writes cfg_date, which only getValorDate reads.
   */
  public Config setValorDate(Date d) {
    set(F.DATE, d);
    return this;
  }

  /**
   * Resolves the row's variable with V.valueOf, which throws if the stored name is not a current
   * constant, and then requires an enum class on it. It returns the matching constant of that
   * class, or null when no constant's text equals the stored value, e.g. for an empty value.
   */
  public Object getEnum() {
    V tipo = V.valueOf(getVariavel());

    if (tipo.c == null)
      throw new RuntimeException("Tipo " + tipo + " não possui classe");

    else if (!tipo.c.isEnum())
      throw new RuntimeException("Tipo " + tipo + " não é enum");

    String s = getValorString();

    // The comparison uses toString and equals, so it is case-sensitive. "item" does not match
    // ITEM.
    for (Object o : tipo.c.getEnumConstants())
      if (o.toString().equals(s))
        return o;
    return null;
  }

  /**
   * Upper-cases the value and looks for it as a whole field inside the pipe-delimited list. "sim"
   * matches as "|SIM|", and "ES" fails as "|ES|" although the list contains YES. An empty value
   * becomes "||", which never occurs in the list, so it reads as false.
   */
  public boolean getValorBoolean() {
    String s = getValorString();
    return "|S|SIM|T|TRUE|Y|YES|".contains("|" + s.toUpperCase() + "|");
  }

  /**
   * Returns the row key. Its value depends on what setCfg or the loader stored in the cfg column.
   */
  public int getCfg() {
    return getInt(F.CFG);
  }

  /**
   * Reads the user column that setUsr writes.
   */
  public int getUsr() {
    return getInt("usr");
  }

  /**
   * Parses through getValorText, so JSON kept in cfg_string is also found when cfg_text is empty.
   * Whatever JSONWraper does with empty or malformed text applies here unchanged.
   */
  public JSONWraper getValorJson() {
    String s = getValorText();
    return new JSONWraper(s);
  }

  /**
   * Reads the nfe column that setNFe writes.
   */
  public int getNFe() {
    return getInt("nfe");
  }

  /**
   * Reads emp_nome, a column that no setter in this class writes.
   */
  public String getEmpNome() {
    return getString("emp_nome");
  }

  /**
   * Writes JSON text to cfg_text and clears cfg_string, so neither the string-first readers nor
   * getValorText can return an older short value. A null argument clears both columns.
   */
  public Config setValorJson(JSONWraper j) {
    if (j == null) {
      setValorText(null);
      setValorString(null);
    } else {
      setValorText(j.toString());
      setValorString(null);
    }
    return this;
  }
}
