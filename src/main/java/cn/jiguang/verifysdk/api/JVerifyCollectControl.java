package cn.jiguang.verifysdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The data codes an app allows or forbids the SDK to collect.
 */
public class JVerifyCollectControl {
    private final ArrayList<Integer> enableDatas = new ArrayList<Integer>();
    private final ArrayList<Integer> disableDatas = new ArrayList<Integer>();

    public ArrayList<Integer> getEnableDatas() {
        return enableDatas;
    }

    public List<Integer> getDisableDatas() {
        return disableDatas;
    }
}
