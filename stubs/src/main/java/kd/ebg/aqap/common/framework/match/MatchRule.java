// Stand-in for the gateway framework that hosts the bank plug-in (not the real framework).
package kd.ebg.aqap.common.framework.match;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/** Detail rows as JSON, and receipt numbers by the bank's detail-no rule. */
public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Map<String, Map<String, String>> detailNoRule = new HashMap<>();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /** Registered by the gateway from the bank's getDetailNoRule(). */
    public void setDetailNoRule(Map<String, Map<String, String>> detailNoRule) {
        this.detailNoRule = detailNoRule;
    }

    public String getDetailJsonWithStructuredData(Element row) {
        ObjectNode node = MAPPER.createObjectNode();
        for (Element child : row.getChildren()) {
            node.put(child.getName(), child.getText());
        }
        return node.toString();
    }

    /** Account, date and the row's value of the field that the rule maps serialNo to. */
    public String getReceiptNo(String accNo, String transDate, String json) {
        String field = detailNoRule.getOrDefault("default", Map.of()).getOrDefault("serialNo", "serialNo");
        try {
            return accNo + transDate + MAPPER.readTree(json).path(field).asText();
        } catch (JsonProcessingException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }
}
