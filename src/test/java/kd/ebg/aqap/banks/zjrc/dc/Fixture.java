/*
 * Builds the two inputs the tests share: a started Gateway configured from the example settings
 * file with the port and any overrides applied, and a PaymentInfo filled with the fields that
 * routing and packing read.
 */
package kd.ebg.aqap.banks.zjrc.dc;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.stub.Gateway;

/** Test helpers: the example settings as the gateway reads them, and hand-made payments. */
public final class Fixture {
    private Fixture() {
    }

    /** stubs/gateway.properties with the front's port and the given key, value pairs put over it. */
    public static Gateway gateway(int port, String... keyValues) {
        Properties settings = new Properties();
        // The path is relative to the working directory and read as UTF-8, so the file's Chinese
        // values load intact; an IOException is rethrown unchecked so callers need no throws
        // clause.
        try (Reader reader = Files.newBufferedReader(Path.of("stubs/gateway.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The port is set after loading, so the file's own port never wins, though a "port" pair
        // in keyValues can still replace it.
        settings.setProperty("port", String.valueOf(port));
        // Arguments are read as key, value pairs; an odd count ends in
        // ArrayIndexOutOfBoundsException on keyValues[i + 1], and a later pair for the same key
        // overwrites an earlier one.
        for (int i = 0; i < keyValues.length; i += 2) {
            settings.setProperty(keyValues[i], keyValues[i + 1]);
        }
        // GatewayJobsTest expects a bad setting to surface here as IllegalArgumentException.
        return Gateway.start(settings);
    }

    public static PaymentInfo payment(String subBizType, String accNo, String incomeAccNo, String amount, String useCn) {
        PaymentInfo payment = new PaymentInfo();
        payment.setSubBizType(subBizType);
        payment.setAccNo(accNo);
        payment.setIncomeAccNo(incomeAccNo);
        // The payee name is derived from the account, so every payee gets a distinct name.
        payment.setIncomeAccName("收款人" + incomeAccNo);
        // Built from the string, so the scale is kept: "1200.00" has scale 2.
        payment.setAmount(new BigDecimal(amount));
        payment.setCurrency("CNY");
        payment.setUseCn(useCn);
        payment.setExplanation(useCn);
        return payment;
    }
}
