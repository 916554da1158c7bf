/*
 * Keeps the rule being edited in a static field and offers insert-or-replace updates for its
 * condition, optional condition and action lists. Each update scans its list for an entry with the
 * same id and replaces it in place, or appends the new entry when none matches.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.helper;

import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseAction;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttBaseCondition;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;

public class BLIftttCacheHelper {

    private static IftttInfo sCurEditIftttInfo;

    public static boolean sNeedAutoGotoConditionPage;

    public static IftttInfo getCurEditIftttInfo() {
        // Never returns null: while nothing is set, each call builds a new IftttInfo and does not
        // store it.
        return sCurEditIftttInfo == null ? new IftttInfo() : sCurEditIftttInfo;
    }

    public static void setCurEditIftttInfo(IftttInfo sCurEditIftttInfo) {
        BLIftttCacheHelper.sCurEditIftttInfo = sCurEditIftttInfo;
    }

    public static void updateCondition(IftttBaseCondition condition) {
        int index = -1;
        // The loop does not stop at a match, so when several entries share the id the last one is
        // replaced; with ids [1, 2, 1] and id 1, index 2 is set.
        for (int i = 0; i < getCurEditIftttInfo().condition.size(); i++) {
            if (getCurEditIftttInfo().condition.get(i).id == condition.id) {
                index = i;
            }
        }
        if (index == -1) {
            getCurEditIftttInfo().condition.add(condition);
        } else {
            getCurEditIftttInfo().condition.set(index, condition);
        }
    }

    public static void updateOptCondition(IftttBaseCondition condition) {
        int index = -1;
        // Same scan as updateCondition, applied to condition_optional, so the last entry with a
        // matching id wins.
        for (int i = 0; i < getCurEditIftttInfo().condition_optional.size(); i++) {
            if (getCurEditIftttInfo().condition_optional.get(i).id == condition.id) {
                index = i;
            }
        }
        if (index == -1) {
            getCurEditIftttInfo().condition_optional.add(condition);
        } else {
            getCurEditIftttInfo().condition_optional.set(index, condition);
        }
    }

    public static void updateAction(IftttBaseAction action) {
        int index = -1;
        // Same scan applied to the action list; an action whose id is not found is appended at the
        // end.
        for (int i = 0; i < getCurEditIftttInfo().action.size(); i++) {
            if (getCurEditIftttInfo().action.get(i).id == action.id) {
                index = i;
            }
        }
        if (index == -1) {
            getCurEditIftttInfo().action.add(action);
        } else {
            getCurEditIftttInfo().action.set(index, action);
        }
    }
}
