/*
 * Turns the server's JSON config into a Configs object. It holds per-operator channel lists for
 * number verification ("numVerify") and one-time login ("signOnce"), prelogin expiry times, report
 * flags, a captcha id and SMS settings. For each channel section, parseChannels fills the raw
 * lists and flags entries named in a fail list kept in ConfigPrefs. filterByOperator then keeps
 * the entries whose channel is in AuthHelperManager.getChannels() in the private Local lists, and
 * sortAll orders those lists by level, highest first. Every lookup reads only the Local lists, so
 * they are empty until parse has run both steps. markFailed flags an entry and persists its name
 * so the next parse starts it flagged; pickChannel with a fail strategy clears those records once
 * the flags leave no usable entry.
 */
package cn.jiguang.verifysdk.config;

import android.text.TextUtils;

import cn.jiguang.verifysdk.operator.AuthHelperManager;
import cn.jiguang.verifysdk.prefs.ConfigPrefs;
import cn.jiguang.verifysdk.test.TestLog;
import cn.jiguang.verifysdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configs {
    public VerifyInfo verifyInfo;
    public LoginInfo loginInfo;
    public ReportInfo reportInfo;
    public CaptchaInfo captchaInfo;
    public SmsInfo smsInfo;

    /**
     * Parse replaces each of these only with a positive value from "preloginExp", so a missing,
     * zero or negative value keeps 600000.
     */
    public long cmPreloginExpireTime = 600000;
    public long cuPreloginExpireTime = 600000;
    public long ctPreloginExpireTime = 600000;

    /**
     * Stays 0 when the reply has no changeWifiFlag key; when the key exists but its value is not
     * an int, optInt's fallback gives 1.
     */
    public int changeWifiFlag = 0;

    /**
     * The server's "version" text for this config; null when the reply has none.
     */
    public String version;

    /**
     * Creates every section up front so parse can write into them without null checks; VerifyInfo,
     * ReportInfo, CaptchaInfo and SmsInfo are inner classes tied to this instance.
     */
    public Configs() {
        verifyInfo = new VerifyInfo();
        loginInfo = new LoginInfo();
        reportInfo = new ReportInfo();
        captchaInfo = new CaptchaInfo();
        smsInfo = new SmsInfo();
    }

    /**
     * Locks on the Configs class, so concurrent parses run one at a time. Only text that is not a
     * JSON object makes it throw; each section is read with opt calls, so a missing or mistyped
     * section keeps the defaults.
     */
    public synchronized static Configs parse(final String jsonStr) throws JSONException {
        Logger.verbose("Configs", "jsonStr:" + jsonStr);
        JSONObject mainJson = new JSONObject(jsonStr);
        Configs configs = new Configs();

        if (mainJson.has("numVerify")) {
            // A "numVerify" value that is not an object gives null here and the whole section is
            // skipped.
            JSONObject verifyJson = mainJson.optJSONObject("numVerify");
            if (verifyJson != null && configs.verifyInfo != null) {

                // Verify channels are checked against the verify fail-channel list, which
                // VerifyInfo.markFailed writes. Login uses the separate fail-channel list.
                String[] verifyFailChannels = ConfigPrefs.getVerifyFailChannels(new String[0]);
                parseChannels("cm", verifyJson, configs.verifyInfo.cmConfigs, verifyFailChannels);
                parseChannels("cu", verifyJson, configs.verifyInfo.cuConfigs, verifyFailChannels);
                parseChannels("ct", verifyJson, configs.verifyInfo.ctConfigs, verifyFailChannels);
                // The order matters: filtering reads the raw lists parseChannels just filled, and
                // sortAll sorts only the Local lists that filtering creates.
                Set<String> operators = AuthHelperManager.getChannels();
                configs.verifyInfo.filterByOperator(operators);
                configs.verifyInfo.sortAll();

                // Missing or non-numeric autoChannel gives 0.
                configs.verifyInfo.autoChannel = verifyJson.optInt("autoChannel");
            }
        }

        if (mainJson.has("signOnce")) {
            JSONObject loginJson = mainJson.optJSONObject("signOnce");
            if (loginJson != null && configs.loginInfo != null) {

                // Login entries are flagged from the general fail list, which LoginInfo.markFailed
                // writes.
                String[] failChannels = ConfigPrefs.getFailChannels(new String[0]);
                parseChannels("cm", loginJson, configs.loginInfo.cmConfigs, failChannels);
                parseChannels("cu", loginJson, configs.loginInfo.cuConfigs, failChannels);
                parseChannels("ct", loginJson, configs.loginInfo.ctConfigs, failChannels);
                Set<String> operator = AuthHelperManager.getChannels();
                configs.loginInfo.filterByOperator(operator);
                configs.loginInfo.sortAll();

                configs.loginInfo.autoChannel = loginJson.optInt("autoChannel");
            }
        }

        if (mainJson.has("changeWifiFlag")) {
            configs.changeWifiFlag = mainJson.optInt("changeWifiFlag", 1);
        }

        configs.version = mainJson.optString("version", null);

        if (mainJson.has("preloginExp")) {
            JSONObject preloginExpObject = mainJson.optJSONObject("preloginExp");
            if (preloginExpObject != null) {
                // optLong gives 0 for a missing or non-numeric key, which the checks below treat
                // like an absent value; for example {"cm":300000,"ct":-1} changes only the cm time
                // and leaves ct and cu at 600000.
                long cmExpireTime = preloginExpObject.optLong("cm");
                long ctExpireTime = preloginExpObject.optLong("ct");
                long cuExpireTime = preloginExpObject.optLong("cu");
                if (cmExpireTime > 0) {
                    configs.cmPreloginExpireTime = cmExpireTime;
                }
                if (ctExpireTime > 0) {
                    configs.ctPreloginExpireTime = ctExpireTime;
                }
                if (cuExpireTime > 0) {
                    configs.cuPreloginExpireTime = cuExpireTime;
                }
            }
        }

        if (mainJson.has("report")) {
            JSONObject reportJson = mainJson.optJSONObject("report");
            if (reportJson != null && configs.reportInfo != null) {
                // These optInt calls have no fallback, so any key missing inside a present
                // "report" object sets its flag to 0, not the field default 1; without a "report"
                // object all flags stay 1.
                configs.reportInfo.configReport = reportJson.optInt("configInfo");
                configs.reportInfo.verifyReport = reportJson.optInt("verifyInfo");
                configs.reportInfo.loginReport = reportJson.optInt("loginInfo");
                configs.reportInfo.preloginReport = reportJson.optInt("preloginInfo");
                configs.reportInfo.networkReport = reportJson.optInt("networkInfo");
            }
        }

        if (mainJson.has("captcha")) {
            JSONObject captchaJsonObj = mainJson.optJSONObject("captcha");
            if (captchaJsonObj != null) {
                // An empty or missing id keeps the field unchanged, which is null in a new
                // Configs.
                String captchaId = captchaJsonObj.optString("captchaId", null);

                if (!TextUtils.isEmpty(captchaId)) {
                    configs.captchaInfo.captchaId = captchaId;
                }
            }
        }

        if (mainJson.has("sms")) {
            JSONObject smsJsonObj = mainJson.optJSONObject("sms");
            if (smsJsonObj != null) {
                // The JSON keys "phonenum", "sign_id" and "temp_id" differ from the field names;
                // each field changes only when its value is non-empty.
                String phoneNumber = smsJsonObj.optString("phonenum", null);
                String signId = smsJsonObj.optString("sign_id", null);
                String tempId = smsJsonObj.optString("temp_id", null);

                if (!TextUtils.isEmpty(phoneNumber)) {
                    configs.smsInfo.phoneNumber = phoneNumber;
                }
                if (!TextUtils.isEmpty(signId)) {
                    configs.smsInfo.signId = signId;
                }
                if (!TextUtils.isEmpty(tempId)) {
                    configs.smsInfo.tempId = tempId;
                }
            }
        }

        Logger.verbose("Configs", "configs:" + configs.toString());
        return configs;
    }

    /**
     * Appends one ChannelInfo to channels for each object in the array under operatorKey; a
     * missing array or a non-object element adds nothing. channel and appId must be present, not
     * the text "null" and not blank after trim; secret only has to be present and may be empty.
     * level and than default to 0. Rejected entries are logged with the secret masked.
     */
    private static void parseChannels(String operatorKey, JSONObject jsonObject, List<ChannelInfo> channels,
            String[] failedChannels) {
        JSONArray channelArray = jsonObject.optJSONArray(operatorKey);
        if (channelArray != null) {
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channelJson = channelArray.optJSONObject(i);
                if (channelJson != null) {
                    String channel = channelJson.optString("channel", null);
                    String appid = channelJson.optString("appId", null);
                    String secret = channelJson.optString("secret", null);
                    int level = channelJson.optInt("level", 0);
                    int than = channelJson.optInt("than", 0);
                    if (channel != null && appid != null && secret != null && !"null".equals(channel) &&
                            !"null".equals(appid) && !"".equals(channel.trim()) && !"".equals(appid.trim())) {
                        ChannelInfo cInfo = new ChannelInfo();
                        cInfo.channel = channel;
                        cInfo.appId = appid;
                        cInfo.secret = secret;
                        cInfo.level = level;
                        cInfo.than = than;

                        // Exact, case-sensitive match on the name; the loop does not stop at a
                        // match, so a name repeated in the fail list just sets the flag again.
                        for (String failedChannel : failedChannels) {
                            if (cInfo.channel.equals(failedChannel)) {
                                cInfo.failed = true;
                            }
                        }

                        channels.add(cInfo);
                    } else {
                        Logger.verbose("Configs", "indexJson:" + channelJson);
                        Logger.verbose("Configs", "channel:" + channel);
                        Logger.verbose("Configs", "appId:" + appid);
                        Logger.verbose("Configs", "secret:" + (secret == null ? null : "***"));
                        Logger.verbose("Configs", "level:" + level);
                        Logger.verbose("Configs", "than:" + than);
                    }
                }
            }
        }
    }

    /**
     * Puts the higher level first. Collections.sort is stable, so entries of equal level keep the
     * order they had in the JSON array.
     */
    private static Comparator<ChannelInfo> channelComparator = new Comparator<ChannelInfo>() {
        @Override
        public int compare(ChannelInfo o1, ChannelInfo o2) {
            return o2.level - o1.level;
        }
    };

    private static void sortByLevel(final List<ChannelInfo> configList) {
        Collections.sort(configList, channelComparator);
    }

    /**
     * Expects configList sorted by level, highest first, as sortAll leaves it. An empty list gives
     * null. A one-entry list returns that entry even if it is flagged failed, without looking at
     * hasFailStrategy. With more entries it takes the leading run of equal-level usable entries.
     * When the flags leave none and hasFailStrategy is true, it clears the flags and takes the
     * top-level run. When the run is still empty it returns null; otherwise it picks one entry at
     * random, weighted by than.
     */
    private static ChannelInfo pickChannel(final List<ChannelInfo> configList, boolean hasFailStrategy) {
        int size = configList.size();
        ChannelInfo selected = null;
        if (1 == size) {
            selected = configList.get(0);
        } else if (size > 1) {
            ArrayList<ChannelInfo> sameLevel = collectValid(configList);

            if (sameLevel.isEmpty() && hasFailStrategy) {
                sameLevel = collectTopLevel(configList);
            }

            if (sameLevel.isEmpty()) {
                return selected;
            } else if (sameLevel.size() == 1) {
                selected = sameLevel.get(0);
            } else {
                // Weighted draw: with than values 3 and 1, sum is 4 and randomN falls in 1..4;
                // values 1 to 3 stop on the first entry, where randomSum reaches 3, and 4 stops on
                // the second. An entry with than 0 or less adds nothing to randomSum, so the loop
                // never stops on it.
                int sum = 0;
                for (ChannelInfo infoTmp : sameLevel) {
                    Logger.verbose("Configs", "infoTmp:" + infoTmp);
                    if (infoTmp.than > 0) {
                        sum += infoTmp.than;
                    }
                }
                int randomN = new Random().nextInt(sum) + 1;
                Logger.verbose("Configs", "randomN:" + randomN);
                TestLog.logDebug(5012, "供应商比例规制的随机数", randomN);
                int randomSum = 0;
                for (ChannelInfo infoTmp : sameLevel) {
                    if (infoTmp.than > 0) {
                        randomSum += infoTmp.than;
                    }
                    if (randomN <= randomSum) {
                        selected = infoTmp;
                        break;
                    }
                }
                if (null == selected) {
                    selected = sameLevel.get(0);
                }
            }
        }
        return selected;
    }

    /**
     * Besides returning a list, this calls ConfigPrefs.clearChannelFails and resets failed on
     * every entry of configList; flags in other operators' lists in memory stay set. It returns
     * the leading entries that share the first entry's level, e.g. levels [5, 5, 3] give the two
     * level-5 entries.
     */
    private static ArrayList<ChannelInfo> collectTopLevel(final List<ChannelInfo> configList) {
        ConfigPrefs.clearChannelFails();
        int totalSize = configList.size();
        for (int i = 0; i < totalSize; i++) {
            ChannelInfo info = configList.get(i);
            info.failed = false;
        }
        ArrayList<ChannelInfo> sameLevel = new ArrayList<ChannelInfo>();
        for (int i = 0; i < totalSize; i++) {
            ChannelInfo info = configList.get(i);
            if (sameLevel.isEmpty() || sameLevel.get(0).level == info.level) {
                sameLevel.add(info);
            } else {
                break;
            }
        }
        return sameLevel;
    }

    /**
     * Failed entries are skipped before the level check, so they neither start nor end the run;
     * the first usable entry sets the level. Levels [5 failed, 5, 3] give only the second entry,
     * and [5 failed, 3, 3] give both level-3 entries.
     */
    private static ArrayList<ChannelInfo> collectValid(final List<ChannelInfo> configList) {
        int totalSize = configList.size();
        ArrayList<ChannelInfo> sameLevel = new ArrayList<ChannelInfo>();
        for (int i = 0; i < totalSize; i++) {
            ChannelInfo info = configList.get(i);
            if (info.failed) {
                continue;
            } else if (sameLevel.isEmpty() || sameLevel.get(0).level == info.level) {
                sameLevel.add(info);
            } else {
                break;
            }
        }
        return sameLevel;
    }

    /**
     * Keeps only entries whose channel is in operators. When none of them has a positive than,
     * each gets than = 1 so the weighted pick treats them equally; otherwise entries with than of
     * 0 or less are dropped. For example, than [0, 0] becomes [1, 1] with both kept, and [2, 0]
     * keeps only the first. The kept objects are the same ones held in configList, so the change
     * to than shows there as well.
     */
    private static List<ChannelInfo> filterByOperator(final Set<String> operators, final List<ChannelInfo> configList) {
        List<ChannelInfo> operatorList = new ArrayList<ChannelInfo>();
        List<ChannelInfo> result = new ArrayList<ChannelInfo>();
        int sum = 0;
        for (ChannelInfo info : configList) {
            if (operators.contains(info.channel)) {
                operatorList.add(info);
                if (info.than > 0) {
                    sum += info.than;
                }
            }
        }
        if (sum == 0) {
            for (ChannelInfo info : operatorList) {
                info.than = 1;
            }
            result.addAll(operatorList);
        } else {
            for (ChannelInfo info : operatorList) {
                if (info.than > 0) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    // True when no entry has an appId and, except for CM3, a secret.
    private static boolean isAllNotConfigured(final List<ChannelInfo> channels) {
        for (ChannelInfo c : channels) {
            String appId = c.appId;
            String secret = c.secret;
            boolean invalid = c.channel.equals("CM3") ? TextUtils.isEmpty(appId) :
                    (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret));
            if (!invalid) {
                return false;
            }
        }
        // An empty list also reaches here, so an operator with no filtered entries counts as not
        // configured.
        return true;
    }

    /**
     * Returns the first entry whose name matches exactly, with case counted, or null for a null or
     * empty name or no match; LoginInfo.findInList, by contrast, ignores case.
     */
    private static ChannelInfo findChannel(String channelStr, List<ChannelInfo> list) {
        if (TextUtils.isEmpty(channelStr)) {
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            ChannelInfo channel = list.get(i);
            if (channelStr.equals(channel.channel)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Configs{" +
                "verifyInfo=" + verifyInfo +
                ", loginInfo=" + loginInfo +
                ", reportInfo=" + reportInfo +
                ", cmPreloginExpireTime=" + cmPreloginExpireTime +
                ", cuPreloginExpireTime=" + cuPreloginExpireTime +
                ", ctPreloginExpireTime=" + ctPreloginExpireTime +
                ", changeWifiFlag=" + changeWifiFlag +
                '}';
    }

    public String getVersion() {
        return version;
    }

    /**
     * Looks at the operator-filtered Local lists, so this is true only when at least one of them
     * kept an entry; any key other than "verify_info" or "logintoken_info" gives false.
     */
    public boolean hasLocalChannels(String configKey) {
        if ("verify_info".equals(configKey)) {
            return verifyInfo.cuConfigsLocal.size() > 0 || verifyInfo.cmConfigsLocal.size() > 0
                    || verifyInfo.ctConfigsLocal.size() > 0;
        }
        if ("logintoken_info".equals(configKey)) {
            return loginInfo.cuConfigsLocal.size() > 0 || loginInfo.cmConfigsLocal.size() > 0
                    || loginInfo.ctConfigsLocal.size() > 0;
        }
        return false;
    }

    /**
     * Starts at true, so an unknown key or a null section reports everything invalid.
     */
    public boolean isAllInvalid(String configKey) {
        boolean allInvalid = true;
        if ("verify_info".equals(configKey)) {
            if (verifyInfo != null) {
                allInvalid = verifyInfo.isAllInvalid();
                Logger.verbose("Configs", "verify config is :" + verifyInfo + " allInValid :" + allInvalid);
            }
        } else if ("logintoken_info".equals(configKey) && loginInfo != null) {
            allInvalid = loginInfo.isAllInvalid();
            Logger.verbose("Configs", "login config is :" + loginInfo + "  allInValid :" + allInvalid);
        }
        return allInvalid;
    }

    /**
     * failed is set either by parseChannels from the persisted fail list or by markFailed, and is
     * read by the channel picking; toString masks a non-null secret as "***".
     */
    public static class ChannelInfo {
        public String channel;
        public String appId;
        public String secret;
        public int level;
        public int than;
        public boolean failed = false;

        @Override
        public String toString() {
            return "Info{" +
                    "channel='" + channel + '\'' +
                    ", appid='" + appId + '\'' +
                    ", secret='" + (secret == null ? null : "***") + '\'' +
                    ", level=" + level +
                    ", than=" + than +
                    ", isFail=" + failed +
                    '}';
        }
    }

    /**
     * The public lists hold every accepted entry from the JSON; the Local lists hold the entries
     * kept by filterByOperator, which are the same objects, so failed and than changes appear in
     * both.
     */
    public class VerifyInfo {
        public List<ChannelInfo> cmConfigs = new ArrayList<ChannelInfo>(1);
        public List<ChannelInfo> cuConfigs = new ArrayList<ChannelInfo>(2);
        public List<ChannelInfo> ctConfigs = new ArrayList<ChannelInfo>(1);

        private List<ChannelInfo> cmConfigsLocal = new ArrayList<ChannelInfo>(1);
        private List<ChannelInfo> cuConfigsLocal = new ArrayList<ChannelInfo>(2);
        private List<ChannelInfo> ctConfigsLocal = new ArrayList<ChannelInfo>(1);

        /**
         * Filled by filterByOperator from the Local entry named "CM" (cm) or "CT2" (ct); the loops
         * do not stop early, so the last matching entry wins, and the fields stay null when none
         * matches.
         */
        public String cmSecret;
        public String cmAppId;
        public String ctSecret;
        public String ctAppId;
        public int autoChannel;

        /**
         * Judges only the filtered Local lists, not the raw parsed ones.
         */
        public boolean isAllInvalid() {
            boolean cmAllNotConfigured = isAllNotConfigured(cmConfigsLocal);
            boolean cuAllNotConfigured = isAllNotConfigured(cuConfigsLocal);
            boolean ctAllNotConfigured = isAllNotConfigured(ctConfigsLocal);
            return cmAllNotConfigured && cuAllNotConfigured && ctAllNotConfigured;
        }

        public void filterByOperator(final Set<String> operators) {
            cmConfigsLocal = Configs.filterByOperator(operators, cmConfigs);
            cuConfigsLocal = Configs.filterByOperator(operators, cuConfigs);
            ctConfigsLocal = Configs.filterByOperator(operators, ctConfigs);
            for (ChannelInfo cmInfo : cmConfigsLocal) {
                if ("CM".equals(cmInfo.channel)) {
                    cmAppId = cmInfo.appId;
                    cmSecret = cmInfo.secret;
                }
            }
            for (ChannelInfo ctInfo : ctConfigsLocal) {
                if ("CT2".equals(ctInfo.channel)) {
                    ctAppId = ctInfo.appId;
                    ctSecret = ctInfo.secret;
                }
            }
        }

        public void sortAll() {
            Configs.sortByLevel(cmConfigsLocal);
            Configs.sortByLevel(cuConfigsLocal);
            Configs.sortByLevel(ctConfigsLocal);
        }

        @Override
        public String toString() {
            return "VerifyInfo{" +
                    "cmConfigs=" + Arrays.toString(cmConfigs.toArray()) +
                    ", cuConfigs=" + Arrays.toString(cuConfigs.toArray()) +
                    ", ctConfigs=" + Arrays.toString(ctConfigs.toArray()) +
                    ", cmConfigsLocal=" + Arrays.toString(cmConfigsLocal.toArray()) +
                    ", cuConfigsLocal=" + Arrays.toString(cuConfigsLocal.toArray()) +
                    ", ctConfigsLocal=" + Arrays.toString(ctConfigsLocal.toArray()) +
                    ", autoChannel=" + autoChannel +
                    '}';
        }

        /**
         * Verification picks only from the cu list; an empty filtered list gives null.
         */
        public ChannelInfo getCuInfo(boolean hasFailStrategy) {
            ChannelInfo info = pickChannel(cuConfigsLocal, hasFailStrategy);
            Logger.verbose("Configs", "getInfoCuV:" + info);
            return info;
        }

        /**
         * Searches cu, then ct, then cm, and flags only the first entry found; it then stores the
         * name in the verify fail list that parse reads back for "numVerify". An unknown or empty
         * name changes nothing.
         */
        public void markFailed(String channel) {
            ChannelInfo info = findChannel(channel, cuConfigsLocal);
            if (info == null) {
                info = findChannel(channel, ctConfigsLocal);
            }
            if (info == null) {
                info = findChannel(channel, cmConfigsLocal);
            }
            if (info != null) {
                info.failed = true;
                ConfigPrefs.addVerifyFailChannel(info.channel);
            }
        }
    }

    /**
     * Holds the same raw and Local list pairs as VerifyInfo, but lets callers ask for cm, cu or ct
     * by channel name.
     */
    public static class LoginInfo {
        public List<ChannelInfo> cmConfigs = new ArrayList<ChannelInfo>(3);
        public List<ChannelInfo> cuConfigs = new ArrayList<ChannelInfo>(3);
        public List<ChannelInfo> ctConfigs = new ArrayList<ChannelInfo>(2);

        private List<ChannelInfo> cmConfigsLocal = new ArrayList<ChannelInfo>(3);
        private List<ChannelInfo> cuConfigsLocal = new ArrayList<ChannelInfo>(3);
        private List<ChannelInfo> ctConfigsLocal = new ArrayList<ChannelInfo>(2);

        public String cmSecret;
        public String cmAppId;
        public int autoChannel;

        /**
         * A null channel means a weighted pick through pickChannel. A name is looked up ignoring
         * case, and the result is returned even when it is flagged failed, because hasFailStrategy
         * is not used on this path; the result is null when no entry matches.
         */
        private ChannelInfo findInList(String channel, boolean hasFailStrategy,
                List<ChannelInfo> configsLocal) {
            ChannelInfo info = null;
            if (channel == null) {
                info = pickChannel(configsLocal, hasFailStrategy);
            } else {
                for (ChannelInfo channelInfo : configsLocal) {
                    if (channel.equalsIgnoreCase(channelInfo.channel)) {
                        info = channelInfo;
                        break;
                    }
                }
            }
            return info;
        }

        public boolean isAllInvalid() {
            boolean cmAllNotConfigured = isAllNotConfigured(cmConfigsLocal);
            boolean cuAllNotConfigured = isAllNotConfigured(cuConfigsLocal);
            boolean ctAllNotConfigured = isAllNotConfigured(ctConfigsLocal);
            return cmAllNotConfigured && cuAllNotConfigured && ctAllNotConfigured;
        }

        /**
         * Like VerifyInfo.filterByOperator, except only the cm credentials are copied out, again
         * from the last "CM" entry.
         */
        public void filterByOperator(final Set<String> operators) {
            cmConfigsLocal = Configs.filterByOperator(operators, cmConfigs);
            cuConfigsLocal = Configs.filterByOperator(operators, cuConfigs);
            ctConfigsLocal = Configs.filterByOperator(operators, ctConfigs);
            for (ChannelInfo cmInfo : cmConfigsLocal) {
                if ("CM".equals(cmInfo.channel)) {
                    cmAppId = cmInfo.appId;
                    cmSecret = cmInfo.secret;
                }
            }
        }

        public ChannelInfo getCmInfo(String channel, boolean hasFailStrategy) {
            ChannelInfo info = findInList(channel, hasFailStrategy, cmConfigsLocal);
            Logger.verbose("Configs", "getInfoCmL:" + info);
            return info;
        }

        public ChannelInfo getCuInfo(String channel, boolean hasFailStrategy) {
            ChannelInfo info = findInList(channel, hasFailStrategy, cuConfigsLocal);
            Logger.verbose("Configs", "getInfoCuL:" + info);
            return info;
        }

        public ChannelInfo getCtInfo(String channel, boolean hasFailStrategy) {
            ChannelInfo info = findInList(channel, hasFailStrategy, ctConfigsLocal);
            Logger.verbose("Configs", "getInfoCtL:" + info);
            return info;
        }

        @Override
        public String toString() {
            return "LoginInfo{" +
                    "cmConfigs=" + Arrays.toString(cmConfigs.toArray()) +
                    ", cuConfigs=" + Arrays.toString(cuConfigs.toArray()) +
                    ", ctConfigs=" + Arrays.toString(ctConfigs.toArray()) +
                    ", cmConfigsLocal=" + Arrays.toString(cmConfigsLocal.toArray()) +
                    ", cuConfigsLocal=" + Arrays.toString(cuConfigsLocal.toArray()) +
                    ", ctConfigsLocal=" + Arrays.toString(ctConfigsLocal.toArray()) +
                    ", autoChannel=" + autoChannel +
                    '}';
        }

        public void sortAll() {
            Configs.sortByLevel(cmConfigsLocal);
            Configs.sortByLevel(cuConfigsLocal);
            Configs.sortByLevel(ctConfigsLocal);
        }

        /**
         * Same search order as VerifyInfo.markFailed, but the name goes to the general fail list
         * that parse applies to "signOnce".
         */
        public void markFailed(String channel) {
            ChannelInfo info = findChannel(channel, cuConfigsLocal);
            if (info == null) {
                info = findChannel(channel, ctConfigsLocal);
            }
            if (info == null)
            {
                info = findChannel(channel, cmConfigsLocal);
            }
            if (info != null) {
                info.failed = true;
                ConfigPrefs.addFailChannel(info.channel);
            }
        }
    }

    /**
     * Every flag starts at 1. parse overwrites all but reserved when the reply has a "report"
     * object, and never sets reserved.
     */
    public class ReportInfo {
        public int verifyReport = 1;
        public int loginReport = 1;
        public int preloginReport = 1;
        public int reserved = 1;
        public int configReport = 1;
        public int networkReport = 1;
    }

    /**
     * parse fills only captchaId, and only with a non-empty value.
     */
    public class CaptchaInfo {
        public String captchaId = null;
        public String captchaKey;
    }

    /**
     * Each field stays null unless the "sms" object has a non-empty value for it.
     */
    public class SmsInfo {
        public String phoneNumber = null;
        public String signId = null;
        public String tempId = null;
    }
}
