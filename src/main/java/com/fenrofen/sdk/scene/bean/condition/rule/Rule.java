package com.fenrofen.sdk.scene.bean.condition.rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Condition rule of a scene: its expression is a list of key/value maps.
 */
public class Rule implements Serializable {
    protected List<Map<String, Object>> expr = new ArrayList<>();
}
