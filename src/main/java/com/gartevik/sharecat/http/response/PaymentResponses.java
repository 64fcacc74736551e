/*
 * One payment option: a product id, a numeric amount, a default-option flag, and several lines of
 * display and bottom text.
 */
package com.gartevik.sharecat.http.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResponses {
    @Expose
    @SerializedName("productId")
    public String productId;
    @Expose
    @SerializedName("displayFirstRowText")
    public String displayFirstRowText;
    @Expose
    @SerializedName("displaySecondRowText")
    public String displaySecondRowText;

    @Expose
    @SerializedName("displayThirdRowText")
    public String displayThirdRowText;

    /**
     * Primitive boolean, so an option without this key is treated as not the default.
     */
    @Expose
    @SerializedName("defaultOption")
    public  boolean defaultOption;

    @Expose
    @SerializedName("amount")
    public float amount;

    @Expose
    @SerializedName("bottomFirstRowText")
    public String bottomFirstRowText;

    @Expose
    @SerializedName("bottomSecondRowText")
    public String bottomSecondRowText;

    /**
     * The displayTextOne to displayTextThree fields are a separate set from the row texts above,
     * each read from its own key.
     */
    @Expose
    @SerializedName("displayTextOne")
    public String displayTextOne;

    @Expose
    @SerializedName("displayTextTwo")
    public String displayTextTwo;

    @Expose
    @SerializedName("displayTextThree")
    public String displayTextThree;

}
