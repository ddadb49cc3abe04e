/*
 * Builds an IncomeExpensesDetail from a JSON object string and converts the numeric "type" into a
 * constant of the bean's Type enum. Blank content returns an empty detail, and malformed text
 * throws JSONException.
 */
package com.dalredex.parser;

import com.dalredex.bean.IncomeExpensesDetail;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支情况
 * 
 */
public final class IncomeExpensesDetailParser implements Parser<IncomeExpensesDetail> {
    private final static IncomeExpensesDetailParser instance = new IncomeExpensesDetailParser();

    private IncomeExpensesDetailParser() {
    }

    public static IncomeExpensesDetailParser getInstance() {
        return instance;
    }

    @Override
    public IncomeExpensesDetail parse(String content) throws JSONException {
        IncomeExpensesDetail incomeExpensesDetail = new IncomeExpensesDetail();
        if (StringUtils.isNotBlank(content)) {
            JSONObject jsonObject = new JSONObject(content);
            incomeExpensesDetail.setCreateTime(jsonObject.optLong("createtime"));
            incomeExpensesDetail.setOrderId(jsonObject.optLong("orderid"));
            incomeExpensesDetail.setMoney(jsonObject.optString("money"));
            // The type number is an index into Type.values() in declaration order. A missing type
            // reads as 0 and selects the first constant, while a value equal to or above the
            // number of constants leaves the type unset.
            int type = jsonObject.optInt("type");
            IncomeExpensesDetail.Type[] types = IncomeExpensesDetail.Type.values();
            if (type < types.length) {
                incomeExpensesDetail.setType(types[type]);
            }
        }
        return incomeExpensesDetail;
    }

}
