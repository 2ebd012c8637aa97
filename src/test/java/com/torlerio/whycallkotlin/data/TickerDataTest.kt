package com.torlerio.whycallkotlin.data

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class TickerDataTest {
    @Test
    fun tickerDataReadsDoublesAndKeepsTwoPairsAsText() {
        val data = Gson().fromJson("{\"BTC_USDT\":0.5,\"ETH_USDT\":0.25,\"USD_BTC\":2,\"USD_ETH\":4," +
                "\"USDT_BTC\":\"9000.10\",\"USDT_ETH\":\"300.50\"}", TickerData::class.java)
        assertEquals(0.5, data.btcusdt, 0.0)
        assertEquals(0.25, data.ethusdt, 0.0)
        assertEquals(2.0, data.usdbtc, 0.0)
        assertEquals(4.0, data.usdeth, 0.0)
        assertEquals("9000.10", data.usdtbtc)
        assertEquals("300.50", data.usdteth)
    }
}
