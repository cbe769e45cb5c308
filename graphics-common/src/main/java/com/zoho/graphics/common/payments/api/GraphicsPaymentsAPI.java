/*
 * Resolves the payments and customer-plan implementations by bean name through BeanUtil.lookup.
 * Callers get whatever bean is registered under that name.
 */
package com.zoho.graphics.common.payments.api;

import com.adventnet.mfw.bean.BeanUtil;

public class GraphicsPaymentsAPI {

    public static PaymentsAPI getPaymentsAPI(String dbSpace) throws Exception {
        return (PaymentsAPI) BeanUtil.lookup("PaymentsAPI");
    }
    
    public static CustomerPlansAPI getCustomerPlansAPI() throws Exception {
        return (CustomerPlansAPI) BeanUtil.lookup("CustomerPlansAPI");
    }

}
