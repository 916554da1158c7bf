package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.bean.BaseResult;

import java.util.List;

/**
 * Answer listing the family's push rules.
 */
public class BLPushResultTempQuery extends BaseResult {
    public List<LinkagesBean> linkages;
}
