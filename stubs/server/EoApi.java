/*
 * Part of the server stand-in (see StubServer): the /y/eo paths: the euro wallet and exchange rate.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

class EoApi {

    /** Euro wallet states by uid ("ACTIVE" for an opened wallet); from the seed users' eo_wallet. */
    private final Map<String, String> wallets = new HashMap<>();

    static void register(StubServer s) {
        EoApi e = new EoApi();
        JSONObject seed = s.store.seed;
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("eo_wallet") != null) e.wallets.put(u.getString("uid"), u.getString("eo_wallet"));
        }

        // My euro wallet: status is a JSON text whose status is "ACTIVE" once the wallet is open
        // ("NONE" without one).
        s.route("/y/eo/getWallet", r -> {
            JSONObject me = r.user();
            JSONObject status = new JSONObject();
            status.put("status", e.wallets.getOrDefault(me.getString("uid"), "NONE"));
            JSONObject data = new JSONObject();
            data.put("status", status.toJSONString());
            return data;
        });

        // An exchange: sourceAmount of source in target at the seed's rate (for an open wallet).
        s.route("/y/eo/fxb", r -> {
            JSONObject me = r.user();
            if (!"ACTIVE".equals(e.wallets.get(me.getString("uid")))) throw new StubServer.ApiError(403, "欧元钱包未开通");
            String source = r.str("source");
            String target = r.str("target");
            JSONObject rate = null;
            for (Object o : seed.getJSONArray("eo_rates")) {
                JSONObject x = (JSONObject) o;
                if (x.getString("source").equals(source) && x.getString("target").equals(target)) rate = x;
            }
            if (rate == null) throw new StubServer.ApiError(400, "不支持的币种");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.str("sourceAmount"));
            } catch (RuntimeException ex) {
                throw new StubServer.ApiError(400, "金额不正确");
            }
            JSONObject quote = new JSONObject(true);
            quote.put("source", source);
            quote.put("target", target);
            quote.put("rate", rate.getString("rate"));
            quote.put("sourceAmount", amount.toPlainString());
            quote.put("targetAmount", amount.multiply(new BigDecimal(rate.getString("rate")))
                    .setScale(2, RoundingMode.HALF_UP).toPlainString());
            JSONObject data = new JSONObject();
            data.put("data", quote);
            return data;
        });
    }
}
