// Stand-in for the gateway (the host program that loads bank plug-ins): its start and the few commands it runs.
package kd.ebg.stub;

import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import com.google.common.collect.Lists;

import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.model.BankAcnt;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Gateway SETTINGS-FILE COMMAND ...: loads the bank plug-in, fills its settings and runs one of its services.
 */
public class Gateway {
    private static final String USAGE = "usage: Gateway <settings-file> info | balance ACC [CURRENCY]"
            + " | detail ACC FROM TO [CURRENCY] | pay FILE [PAY-IMPL-CLASS]";
    private static final String CURRENCY = "CNY";
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final BankMetaDataCollector bank;
    private final Map<String, String> values = new LinkedHashMap<>();

    private Gateway(BankMetaDataCollector bank) {
        this.bank = bank;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println(USAGE);
            System.exit(2);
        }
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        PrintStream out = System.out;
        try {
            Gateway gateway = start(settings);
            switch (args[1]) {
                case "info":
                    gateway.info(out);
                    break;
                case "balance":
                    for (BalanceInfo b : gateway.balance(args[2], args.length > 3 ? args[3] : CURRENCY)) {
                        out.printf("%s %s current %s available %s at %s%n", b.getBankAcnt().getAccNo(), b.getBankCurrency(),
                                b.getCurrentBalance(), b.getAvailableBalance(), b.getBalanceDateTime().withNano(0));
                    }
                    break;
                case "detail":
                    DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
                    for (DetailInfo d : gateway.detail(args[2], LocalDate.parse(args[3], day), LocalDate.parse(args[4], day),
                            args.length > 5 ? args[5] : CURRENCY)) {
                        out.printf("%s %s debit %s credit %s balance %s other %s %s | %s | bank no %s receipt %s%n",
                                d.getTransDate(), d.getTransTime().toLocalTime(), d.getDebitAmount(), d.getCreditAmount(),
                                d.getBalance(), d.getOppAccNo(), d.getOppAccName(), d.getExplanation(), d.getBankDetailNo(),
                                d.getReceiptNo());
                    }
                    break;
                case "pay":
                    List<BankPayRequest> batches = gateway.pay(readPayments(Path.of(args[2])), args.length > 3 ? args[3] : null);
                    out.println("after pay:");
                    batches.forEach(batch -> batch.getPaymentInfos().forEach(p -> out.println(describe(p))));
                    gateway.query(batches);
                    out.println("after query:");
                    batches.forEach(batch -> batch.getPaymentInfos().forEach(p -> out.println(describe(p))));
                    break;
                default:
                    System.err.println(USAGE);
                    System.exit(2);
            }
        } catch (IllegalArgumentException | EBExceiptionUtil.EBServiceException e) {
            System.err.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Finds the plug-in, reads every setting it declares from the settings file (else its default; a read-only
     * one keeps its default), fills the context and registers the detail-no rule.
     */
    public static Gateway start(Properties settings) {
        BankMetaDataCollector bank = ServiceLoader.load(BankMetaDataCollector.class).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no bank plug-in registered"));
        bank.baseConfigInit();
        bank.metaDataInit();
        Gateway gateway = new Gateway(bank);
        EBContext context = new EBContext();
        List<BankLoginConfig> logins = new ArrayList<>(bank.getBankFrontConfig());
        logins.addAll(bank.getBankLoginExtraConfig());
        logins.addAll(bank.getFrontProxyConfig());
        for (BankLoginConfig config : logins) {
            String key = config.getKey().getBankConfigId();
            String value = gateway.take(settings, key, config.getDefaultValue(), config.isReadOnly(), !config.isNullable(),
                    config.getInputType(), config.getSourceValues());
            context.getBankParameters().put(key, value);
        }
        context.setCharsetName(context.getBankParameters().get("charset"));
        for (PropertyConfigItem item : bank.getPropertyConfig().getAllPropertyConfigItems()) {
            String key = item.getKey();
            String defaultValue = item.getDefaultValues().isEmpty() ? null : item.getDefaultValues().get(0);
            String value = gateway.take(settings, key, defaultValue, item.isReadonly(), item.isMustInput(),
                    item.getInputType(), item.getSourceValues());
            if (value != null) {
                context.getBankProperties().put(key, value);
            }
            if (item.isAccNo()) {
                for (String name : settings.stringPropertyNames()) {
                    if (name.startsWith(key + ".")) {
                        context.getBankProperties().put(name, settings.getProperty(name));
                        gateway.values.put(name, settings.getProperty(name));
                    }
                }
            }
        }
        EBContext.setContext(context);
        MatchRule.getInstance().setDetailNoRule(bank.getDetailNoRule());
        return gateway;
    }

    private String take(Properties settings, String key, String defaultValue, boolean readOnly, boolean required,
            String inputType, List<String> sourceValues) {
        String value = readOnly ? defaultValue : settings.getProperty(key, defaultValue);
        if (required && (value == null || value.isEmpty())) {
            throw new IllegalArgumentException("setting " + key + " is required");
        }
        if (ConfigInputType.SELECT.getInputType().equals(inputType) && !sourceValues.contains(value)) {
            throw new IllegalArgumentException("setting " + key + " must be one of " + sourceValues + ", not " + value);
        }
        values.put(key, value);
        return value;
    }

    public void info(PrintStream out) {
        out.println("bank: " + bank.getBankName());
        out.println("version: " + bank.getBankVersionID() + " " + bank.getBankVersionName());
        values.forEach((key, value) -> out.println("setting " + key + " = " + (value == null ? "" : value.replace("\n", "\\n"))));
        for (Class<? extends IBankService> type : bank.getBizImplClasses()) {
            IBankService service = newInstance(type);
            out.println("service " + type.getSimpleName() + " " + service.getBizCode() + " " + service.getBizDesc());
        }
        out.println("detail unique rule: " + bank.getDetailUniqueRule());
        out.println("detail-no rule: " + bank.getDetailNoRule());
        out.println("multi-currency details: " + bank.isDetailSupportMultiCurrency());
    }

    public List<BalanceInfo> balance(String accNo, String currency) {
        return service(IBalance.class).doBiz(new BankBalanceRequest(new BankAcnt(accNo), currency)).getBalances();
    }

    public List<DetailInfo> detail(String accNo, LocalDate from, LocalDate to, String currency) {
        return service(IDetail.class).doBiz(new BankDetailRequest(new BankAcnt(accNo), currency, from, to)).getDetails();
    }

    /**
     * Routes each payment (by the registered IPretreat, or to the named IPay), groups them by service and package
     * key, cuts each group to the service's batch size, numbers them and sends each batch.
     */
    public List<BankPayRequest> pay(List<PaymentInfo> payments, String payImplClass) {
        IPretreat pretreat = payImplClass == null ? service(IPretreat.class) : null;
        Map<String, List<PaymentInfo>> groups = new LinkedHashMap<>();
        for (PaymentInfo payment : payments) {
            if (pretreat != null) {
                pretreat.appendData(payment);
            } else {
                payment.setImplClassName(payImplClass);
            }
            groups.computeIfAbsent(payment.getImplClassName() + "|" + payment.getPackageKey(), k -> new ArrayList<>()).add(payment);
        }
        List<BankPayRequest> batches = new ArrayList<>();
        for (List<PaymentInfo> group : groups.values()) {
            IPay pay = (IPay) service(group.get(0).getImplClassName());
            for (List<PaymentInfo> part : Lists.partition(group, pay.getBatchSize())) {
                String batchSeqId = Sequence.genSequence();
                for (PaymentInfo payment : part) {
                    payment.setBankBatchSeqId(batchSeqId);
                    payment.setBankDetailSeqId(Sequence.genSequence());
                }
                BankPayRequest request = new BankPayRequest(batchSeqId, new ArrayList<>(part));
                pay.doBiz(request);
                batches.add(request);
            }
        }
        return batches;
    }

    /** Queries each batch with its query service: the routed one, else the pay service's default. */
    public void query(List<BankPayRequest> batches) {
        for (BankPayRequest request : batches) {
            PaymentInfo first = request.getPaymentInfos().get(0);
            String queryClass = first.getQueryImplClassName() != null ? first.getQueryImplClassName()
                    : ((IPay) service(first.getImplClassName())).defaultQueryClass().getName();
            ((IQueryPay) service(queryClass)).doBiz(request);
        }
    }

    /** The gateway's connection: posts the packed form text to the front and reads the answer in the context charset. */
    public static String send(String form) {
        Charset charset = Charset.forName(RequestContextUtils.getCharset());
        URI front = URI.create("http://" + RequestContextUtils.getBankParameterValue("ip") + ":"
                + RequestContextUtils.getBankParameterValue("port") + "/");
        HttpRequest request = HttpRequest.newBuilder(front).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=" + charset.name())
                .POST(HttpRequest.BodyPublishers.ofString(form, charset)).build();
        try {
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(charset));
            if (response.statusCode() != 200) {
                throw EBExceiptionUtil.serviceException("front answered HTTP " + response.statusCode());
            }
            return response.body();
        } catch (java.io.IOException e) {
            throw EBExceiptionUtil.serviceException("front " + front + " not reachable: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException("interrupted", e);
        }
    }

    private <T> T service(Class<T> type) {
        for (Class<? extends IBankService> registered : bank.getBizImplClasses()) {
            if (type.isAssignableFrom(registered)) {
                return type.cast(newInstance(registered));
            }
        }
        throw new IllegalArgumentException("no registered " + type.getSimpleName() + " service");
    }

    private IBankService service(String className) {
        for (Class<? extends IBankService> registered : bank.getBizImplClasses()) {
            if (registered.getName().equals(className) || registered.getSimpleName().equals(className)) {
                return newInstance(registered);
            }
        }
        throw new IllegalArgumentException(className + " is not a registered service");
    }

    private static IBankService newInstance(Class<? extends IBankService> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Payments from a CSV file: one header line naming the columns, then one payment a line (no quoting). */
    public static List<PaymentInfo> readPayments(Path file) throws java.io.IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",");
        List<PaymentInfo> payments = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            PaymentInfo p = new PaymentInfo();
            p.setSubBizType(row.get("subBizType"));
            p.setBizType(row.get("bizType"));
            p.setAccNo(row.get("accNo"));
            p.setAccName(row.get("accName"));
            p.setIncomeAccNo(row.get("incomeAccNo"));
            p.setIncomeAccName(row.get("incomeAccName"));
            p.setIncomeBankName(row.get("incomeBankName"));
            p.setIncomeCnaps(row.get("incomeCnaps"));
            p.setAmount(new BigDecimal(row.get("amount")));
            p.setCurrency(row.getOrDefault("currency", CURRENCY));
            p.setUseCn(row.get("useCn"));
            p.setExplanation(row.get("explanation"));
            p.setSameBank(Boolean.valueOf(row.get("sameBank")));
            p.setSameCity(Boolean.parseBoolean(row.get("sameCity")));
            p.setUrgent(Boolean.parseBoolean(row.get("urgent")));
            p.setIndividual(Boolean.parseBoolean(row.get("individual")));
            payments.add(p);
        }
        return payments;
    }

    private static String describe(PaymentInfo p) {
        String impl = p.getImplClassName().substring(p.getImplClassName().lastIndexOf('.') + 1);
        return String.format("%s %s -> %s %s %s: %s %s [%s %s]", p.getBankDetailSeqId(), p.getAccNo(), p.getIncomeAccNo(),
                p.getAmount(), impl, p.getState(), p.getStateMsg(), p.getBankStatus(), p.getBankMsg());
    }
}
