/*
 * Response carrying a list of order rows and an Integer error code, with a getter and setter for
 * each. Each row is the inner OrdersListDataResponse: an order id, three message strings, a
 * payment-status message and a timestamp.
 */
package com.gartevik.sharecat.http.response;

import java.util.List;

public class OrdersListResponse {

    private List<OrdersListDataResponse> orderQueryResponses;
    /**
     * Boxed Integer, so null (no code sent) can be told apart from a code of 0.
     */
    private Integer errorCode;

    public List<OrdersListDataResponse> getOrderQueryResponses() {
        return orderQueryResponses;
    }

    public void setOrderQueryResponses(List<OrdersListDataResponse> orderQueryResponses) {
        this.orderQueryResponses = orderQueryResponses;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Non-static inner class, so building one directly needs an enclosing OrdersListResponse. Its
     * fields are package-private, so code outside this package reaches them only through the
     * accessors.
     */
    public class OrdersListDataResponse{

        String orderMessage;
        String orderId;
        String orderMessageOne;
        String orderMessageTwo;

        public String getOrderMessageOne() {
            return orderMessageOne;
        }

        public void setOrderMessageOne(String orderMessageOne) {
            this.orderMessageOne = orderMessageOne;
        }

        public String getOrderMessageTwo() {
            return orderMessageTwo;
        }

        public void setOrderMessageTwo(String orderMessageTwo) {
            this.orderMessageTwo = orderMessageTwo;
        }

        String paymentStatusMessage;
        /**
         * Primitive long, so a row with no timestamp holds 0.
         */
        long timestamp;

        public String getPaymentStatusMessage() {
            return paymentStatusMessage;
        }

        public void setPaymentStatusMessage(String paymentStatusMessage) {
            this.paymentStatusMessage = paymentStatusMessage;
        }

        public String getOrderMessage() {
            return orderMessage;
        }

        public void setOrderMessage(String orderMessage) {
            this.orderMessage = orderMessage;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

}
