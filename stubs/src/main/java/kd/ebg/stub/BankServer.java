// Stand-in for the bank's direct-connect front (not the real bank): a small HTTP server on loopback that
// answers the bank's XML from an in-memory ledger.
package kd.ebg.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

/**
 * BankServer PORT ACCOUNTS-CSV: the bank on 127.0.0.1:PORT, its ledger opened from the accounts file
 * (accNo,name,balance with one header line). Each order is booked at once.
 */
public class BankServer {
    private static final Pattern ENCODING = Pattern.compile("encoding=\"([^\"]+)\"");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss.SSSSSS");
    private static final String OK = "0000";
    private static final String SUCCESS = "90";
    private static final String FAIL = "91";

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The orders of each pay request, under the request's header serialNo. */
    private final Map<String, List<Order>> orders = new HashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private final HttpServer http;
    private long flowNo;

    private BankServer(int port, Path accountsFile) throws IOException {
        List<String> lines = Files.readAllLines(accountsFile, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",");
            if (cells.length == 3) {
                accounts.put(cells[0].trim(), new Account(cells[1].trim(), new BigDecimal(cells[2].trim())));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static BankServer start(int port, Path accountsFile) throws IOException {
        BankServer bank = new BankServer(port, accountsFile);
        bank.http.start();
        return bank;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: BankServer <port> <accounts-csv>");
            System.exit(2);
        }
        BankServer bank = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("bank stand-in listening on 127.0.0.1:" + bank.getPort() + " with " + bank.accounts.size() + " accounts");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public synchronized BigDecimal balance(String accNo) {
        return accounts.get(accNo).balance;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        String xml = form.getOrDefault("transData", "");
        Matcher encoding = ENCODING.matcher(xml);
        String charset = encoding.find() ? encoding.group(1) : "UTF-8";
        Element answer = new Element("ebank");
        Element resHead = new Element("resHead");
        Element resBody = new Element("resBody");
        answer.addContent(resHead).addContent(resBody);
        String retCode = OK;
        String errMsg = "";
        try {
            Element request = new SAXBuilder().build(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))).getRootElement();
            answer(form.get("tranCode"), request.getChild("reqHead"), request.getChild("reqBody"), resBody);
        } catch (BankError e) {
            retCode = e.code;
            errMsg = e.getMessage();
            resBody.removeContent();
        } catch (Exception e) {
            retCode = "E999";
            errMsg = "报文格式错误: " + e.getMessage();
            resBody.removeContent();
        }
        resHead.addContent(new Element("retCode").setText(retCode)).addContent(new Element("errMsg").setText(errMsg));
        Format format = Format.getRawFormat().setEncoding(charset).setLineSeparator(LineSeparator.NONE);
        byte[] bytes = new XMLOutputter(format).outputString(new Document(answer)).getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void answer(String tranCode, Element head, Element body, Element resBody) {
        String serialNo = head.getChildText("serialNo");
        switch (String.valueOf(tranCode)) {
            case "100001":
                Element accList = child(resBody, "accList");
                for (Element accountNo : body.getChild("iAccAll").getChild("row").getChildren("accountNo")) {
                    Account account = account(accountNo.getText());
                    Element row = child(accList, "row");
                    text(row, "accNo", accountNo.getText());
                    text(row, "amount", account.balance.toPlainString());
                    text(row, "balanceAvailable", account.balance.toPlainString());
                }
                break;
            case "100005":
            case "100006":
                text(resBody, "commFlowNo", book(serialNo, body, body.getChildText("payAccount"), body.getChildText("recAccount"),
                        body.getChildText("recAccountName"), body.getChildText("payUse"), "100006".equals(tranCode), null).commFlowNo);
                break;
            case "100007":
                text(resBody, "batchNo", serialNo);
                Element bsnList = child(resBody, "bsnList");
                for (Element order : body.getChild("iBatchOrderList").getChildren("row")) {
                    Order booked = book(serialNo, order, order.getChildText("payAccount"), order.getChildText("recAccount"),
                            order.getChildText("recAccountName"), order.getChildText("payUse"), false, order.getChildText("orderNo"));
                    Element row = child(bsnList, "row");
                    text(row, "commFlowNo", booked.commFlowNo);
                    text(row, "orderNo", booked.orderNo);
                    text(row, "payAccountNo", booked.payAccount);
                    text(row, "recAccountNo", booked.recAccount);
                    text(row, "amount", booked.amountText);
                }
                break;
            case "100008":
                text(resBody, "batchNo", serialNo);
                for (Element record : body.getChild("iSalaryRecordList").getChildren("row")) {
                    book(serialNo, record, body.getChildText("payAccount"), record.getChildText("cardNo"),
                            record.getChildText("employeeName"), record.getChildText("comment"), false, record.getChildText("employeeId"));
                }
                break;
            case "100009":
                Element results = child(resBody, "tranflowResultList");
                for (Element flow : body.getChild("flowNoList").getChildren("row")) {
                    for (Order order : orders(flow.getChildText("orderFlowNo"))) {
                        Element row = child(results, "row");
                        text(row, "orderFlowNo", order.commFlowNo);
                        text(row, "state", order.state);
                        text(row, "errorMessage", order.errorMessage);
                    }
                }
                break;
            case "100010":
                String batchNo = body.getChildText("batchNo");
                List<Order> batch = orders(batchNo);
                boolean allFailed = batch.stream().allMatch(order -> FAIL.equals(order.state));
                text(resBody, "batchNo", batchNo);
                text(resBody, "payAccount", batch.get(0).payAccount);
                text(resBody, "batchStt", allFailed ? FAIL : SUCCESS);
                text(resBody, "batchErrorMessage", allFailed ? batch.get(0).errorMessage : "");
                Element wages = child(resBody, "wageflowResultList");
                for (Order order : batch) {
                    Element row = child(wages, "row");
                    text(row, "empNo", order.orderNo);
                    text(row, "recAccount", order.recAccount);
                    text(row, "recAccountName", order.recName);
                    text(row, "amount", order.amountText);
                    text(row, "state", order.state);
                    text(row, "errorMessage", order.errorMessage);
                }
                break;
            case "200002":
                details(body, resBody);
                break;
            default:
                throw new BankError("E998", "不支持的交易码: " + tranCode);
        }
    }

    /** Books one order: state 90 with the payer debited and a local payee credited, else 91 with the reason. */
    private Order book(String serialNo, Element order, String payAccount, String recAccount, String recName, String use,
            boolean payeeMustBeLocal, String orderNo) {
        Order booked = new Order();
        booked.commFlowNo = String.format("CF%010d", ++flowNo);
        booked.orderNo = orderNo;
        booked.payAccount = payAccount;
        booked.recAccount = recAccount;
        booked.recName = recName;
        booked.amountText = order.getChildText("payAmount");
        BigDecimal amount = new BigDecimal(booked.amountText);
        Account payer = accounts.get(payAccount);
        Account payee = accounts.get(recAccount);
        booked.state = FAIL;
        if (payer == null) {
            booked.errorMessage = "付款账户不存在";
        } else if (payeeMustBeLocal && payee == null) {
            booked.errorMessage = "收款账户不是本行内部账户";
        } else if (payer.balance.compareTo(amount) < 0) {
            booked.errorMessage = "账户余额不足";
        } else {
            booked.state = SUCCESS;
            booked.errorMessage = "";
            String currency = order.getChildText("currencyType") != null ? order.getChildText("currencyType") : "CNY";
            LocalDateTime now = LocalDateTime.now();
            payer.balance = payer.balance.subtract(amount);
            entries.add(new Entry(payAccount, now, currency, amount, payer.balance, "1", recAccount, recName, use, booked.commFlowNo));
            if (payee != null) {
                payee.balance = payee.balance.add(amount);
                entries.add(new Entry(recAccount, now, currency, amount, payee.balance, "2", payAccount, payer.name, use, booked.commFlowNo));
            }
        }
        orders.computeIfAbsent(serialNo, k -> new ArrayList<>()).add(booked);
        return booked;
    }

    /** 200002: the account's booked rows between beginDate and endDate, showNum to a page. */
    private void details(Element body, Element resBody) {
        String accountNo = body.getChildText("accountNo");
        account(accountNo);
        LocalDate begin = LocalDate.parse(body.getChildText("beginDate"), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate end = LocalDate.parse(body.getChildText("endDate"), DateTimeFormatter.BASIC_ISO_DATE);
        int page = Integer.parseInt(body.getChildText("page"));
        int showNum = Integer.parseInt(body.getChildText("showNum"));
        List<Entry> rows = entries.stream().filter(e -> e.accNo.equals(accountNo)
                && !e.time.toLocalDate().isBefore(begin) && !e.time.toLocalDate().isAfter(end)).collect(Collectors.toList());
        text(resBody, "page", String.valueOf(page));
        text(resBody, "totalNumber", String.valueOf(rows.size()));
        Element list = child(resBody, "transDetailList");
        for (Entry e : rows.subList(Math.min(rows.size(), (page - 1) * showNum), Math.min(rows.size(), page * showNum))) {
            Element row = child(list, "row");
            text(row, "accountNo", e.accNo);
            text(row, "transferDate", e.time.format(DateTimeFormatter.BASIC_ISO_DATE));
            text(row, "transferTime", e.time.format(TIME));
            text(row, "currencyType", e.currency);
            text(row, "cashFlag", "1");
            text(row, "transferSum", e.amount.toPlainString());
            text(row, "balance", e.balance.toPlainString());
            text(row, "loanFlag", e.loanFlag);
            text(row, "otherAccNo", e.otherAccNo);
            text(row, "recAccountName", e.otherName);
            text(row, "remark", e.remark);
            text(row, "transferFlowNo", e.flowNo);
            text(row, "subTranFlow", e.loanFlag);
        }
    }

    private Account account(String accNo) {
        Account account = accounts.get(accNo);
        if (account == null) {
            throw new BankError("E001", "账户不存在: " + accNo);
        }
        return account;
    }

    private List<Order> orders(String serialNo) {
        List<Order> found = orders.get(serialNo);
        if (found == null) {
            throw new BankError("E002", "交易流水不存在: " + serialNo);
        }
        return found;
    }

    private static Element child(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    private static void text(Element parent, String name, String text) {
        child(parent, name).setText(text);
    }

    private static class Account {
        final String name;
        BigDecimal balance;

        Account(String name, BigDecimal balance) {
            this.name = name;
            this.balance = balance;
        }
    }

    private static class Order {
        String commFlowNo;
        String orderNo;
        String payAccount;
        String recAccount;
        String recName;
        String amountText;
        String state;
        String errorMessage;
    }

    private static class Entry {
        final String accNo;
        final LocalDateTime time;
        final String currency;
        final BigDecimal amount;
        final BigDecimal balance;
        final String loanFlag;
        final String otherAccNo;
        final String otherName;
        final String remark;
        final String flowNo;

        Entry(String accNo, LocalDateTime time, String currency, BigDecimal amount, BigDecimal balance, String loanFlag,
                String otherAccNo, String otherName, String remark, String flowNo) {
            this.accNo = accNo;
            this.time = time;
            this.currency = currency;
            this.amount = amount;
            this.balance = balance;
            this.loanFlag = loanFlag;
            this.otherAccNo = otherAccNo;
            this.otherName = otherName;
            this.remark = remark;
            this.flowNo = flowNo;
        }
    }

    private static class BankError extends RuntimeException {
        final String code;

        BankError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
