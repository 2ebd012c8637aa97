/*
 * Holds one snapshot of currency-pair prices that Gson fills from JSON, matching each field to the
 * key in its @SerializedName annotation. Getters and setters read and replace fields directly,
 * with no conversion or validation.
 */
package com.torlerio.whycallkotlin.data;

import com.google.gson.annotations.SerializedName;

public class TickerData {

    /**
     * Boxed Double, so a key missing from the JSON leaves the field null, and unboxing that getter
     * result throws NullPointerException.
     */
    @SerializedName("BTC_USDT")
    private Double mBTCUSDT;
    @SerializedName("ETH_USDT")
    private Double mETHUSDT;
    @SerializedName("USD_BTC")
    private Double mUSDBTC;
    @SerializedName("USD_ETH")
    private Double mUSDETH;

    /**
     * These two pairs are held as String, unlike the four above, so nothing here parses them as
     * numbers; callers must convert.
     */
    @SerializedName("USDT_BTC")
    private String mUSDTBTC;
    @SerializedName("USDT_ETH")
    private String mUSDTETH;

    public Double getBTCUSDT() {
        return mBTCUSDT;
    }

    public void setBTCUSDT(Double BTCUSDT) {
        this.mBTCUSDT = BTCUSDT;
    }

    public Double getETHUSDT() {
        return mETHUSDT;
    }

    public void setETHUSDT(Double ETHUSDT) {
        this.mETHUSDT = ETHUSDT;
    }

    public Double getUSDBTC() {
        return mUSDBTC;
    }

    public void setUSDBTC(Double USDBTC) {
        this.mUSDBTC = USDBTC;
    }

    public Double getUSDETH() {
        return mUSDETH;
    }

    public void setUSDETH(Double USDETH) {
        this.mUSDETH = USDETH;
    }

    public String getUSDTBTC() {
        return mUSDTBTC;
    }

    public void setUSDTBTC(String USDTBTC) {
        this.mUSDTBTC = USDTBTC;
    }

    public String getUSDTETH() {
        return mUSDTETH;
    }

    public void setUSDTETH(String USDTETH) {
        this.mUSDTETH = USDTETH;
    }
}
