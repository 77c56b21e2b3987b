package cn.jiguang.verifysdk.operator.telecom;

import android.os.Bundle;

/**
 * Result callback of a carrier channel ({@link AuthOperator}): token, pre-login and login results.
 */
public interface AuthCallback {

    /**
     * @param channel    channel (sdk) name that produced the result
     * @param resultData raw carrier result
     * @param what       SDK result code (2000/6000/7000 on success)
     * @param operator   operator ("CM"/"CU"/"CT")
     * @param code       carrier result code
     * @param msg        carrier result message
     * @param token      token or access code
     * @param extra1     first extra value (masked number / operator token)
     * @param extra2     second extra value (trace / log id)
     * @param extras     extra values, may be null
     */
    void onResult(String channel, String resultData, int what, String operator, int code, String msg,
                  String token, String extra1, String extra2, Bundle extras);
}
