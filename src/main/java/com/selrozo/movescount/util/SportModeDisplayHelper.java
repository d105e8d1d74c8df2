/*
 * Supports a sport mode display editor. It maps display row ids to localized names and groups row
 * types into numbered picker sections. It decides whether a row type may go into a given row of a
 * display, using the section, the sport mode, the row position, the rows already shown and the
 * device's capabilities. Ids 100–119 encode an index into a mode's DisplayedRuleIDs list.
 * getDisplayRowNameById turns them into that index, and removeDisplayedRuleID renumbers them when
 * one rule is dropped.
 */
package com.selrozo.movescount.util;

import android.content.Context;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.manager.deviceid.ISelrozoDeviceCapabilityInfo;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportModeDisplayHelper {
    public static final String TAG = "SportModeDisplayHelper";

    /**
     * Row types that isAllowedRow rejects on a Traverse device in every section except 12; only
     * membership is tested, so order does not matter.
     */
    private static final List<Integer> DisabledRowTypesForTraverse = new ArrayList<Integer>(){{
        add(31);
        add(15);
        add(14);
        add(21);
        add(12);
        add(13);
        add(71);
    }};
    
    /**
     * Checked under the same isTraverse() and section-not-12 conditions as the list above.
     */
    private static final List<Integer> DisabledRowTypesForTraverseAlpha = new ArrayList<Integer>(){{
        add(21);
        add(71);
    }};

    /**
     * Compared with sportModeId through equals in isAllowedRow, so a null sportModeId matches none
     * of them.
     */
    static final Integer ACTIVITYID_OUTDOORSWIMMING = 83;
    static final Integer ACTIVITYID_INDOORSWIMMING = 6;
    static final Integer ACTIVITYID_RUNNING = 3;

    /**
     * A null id gives "". Rule ids 100–119 give their index, and larger ids give themselves as
     * text. Any other id is looked up as the string resource "sport_mode_display_row_" plus the
     * id, e.g. 7 looks up "sport_mode_display_row_7".
     */
    public static String getDisplayRowNameById(Integer id) throws RuntimeException {
        String name = "";

        if(id == null){
            return name;
        }

        // Example: 105 returns "5", the position in the mode's DisplayedRuleIDs.
        if (id >= 100 && id <= 119) {
            return String.valueOf(id - 100); //Displayed rule index
        }else if(id >= 119){
            return String.valueOf(id);
        }

        // Any lookup failure is swallowed, so an id without a resource yields the empty name.
        try {
            name = SelrozoApplication.getStringByName("sport_mode_display_row_" + id);
        } catch (Exception e) {
            //No title found for this display id
        }

        return name;
    }

    /**
     * Same pattern as the row names: the resource "sport_mode_display_section_" plus the section
     * number, or "" if the lookup throws.
     */
    public static String getSportModeDisplayRowSectionName(int section) {
        String name = "";
        try {
            name = SelrozoApplication.getStringByName("sport_mode_display_section_" + section);
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Builds a fresh map on each call, so callers may change the lists freely. Sections 0–11 are
     * fixed. Section 12 is added only when the activity has displayed rules.
     */
    public static Map<Integer, List<Integer>> getSportModeDisplayRowSections(Context context) {
        Map<Integer, List<Integer>> sections = new HashMap<>();

        // Each list keeps the order of its add calls. Some ids sit in more than one section: 0 and
        // 11 also appear in section 11, and 71 in sections 9 and 11.
        List<Integer> section0 = new ArrayList<Integer>() {{
            add(17);
            add(3);
            add(16);
            add(25);
            add(31);
            add(15);
        }};
        List<Integer> section1 = new ArrayList<Integer>() {{
            add(8);
            add(14);
        }};
        List<Integer> section2 = new ArrayList<Integer>() {{
            add(11);
            add(2);
            add(21);
            add(6);
        }};
        List<Integer> section3 = new ArrayList<Integer>() {{
            add(0);
            add(1);
            add(9);
            add(22);
        }};
        List<Integer> section4 = new ArrayList<Integer>() {{
            add(19);
            add(4);
        }};
        List<Integer> section5 = new ArrayList<Integer>() {{
            add(7);
            add(20);
            add(10);
            add(12);
            add(13);
            add(32);
            add(23);
        }};
        List<Integer> section6 = new ArrayList<Integer>() {{
            add(37);
            add(38);
            add(68);
            add(40);
            add(41);
            add(42);
            add(49);
            add(48);
            add(50);
            add(51);
            add(52);
            add(53);
            add(54);
            add(56);
            add(57);
            add(58);
            add(59);
        }};
        List<Integer> section7 = new ArrayList<Integer>() {{
            add(60);
            add(61);
            add(66);
            add(62);
            add(63);
            add(64);
            add(65);
            add(67);
        }};
        List<Integer> section8 = new ArrayList<Integer>() {{
            add(5);
        }};
        List<Integer> section10 = new ArrayList<Integer>() {{
            add(34);
            add(33);
            add(35);
            add(36);
        }};
        List<Integer> section9 = new ArrayList<Integer>() {{
            add(71);
        }};
        List<Integer> section11 = new ArrayList<Integer>() {{
            add(0);
            add(11);
            add(72);
            add(71);
        }};


        sections.put(0, section0);
        sections.put(1, section1);
        sections.put(2, section2);
        sections.put(3, section3);
        sections.put(4, section4);
        sections.put(5, section5);
        sections.put(6, section6);
        sections.put(7, section7);
        sections.put(8, section8);
        // Putting 10 before 9 has no effect on iteration, because HashMap does not keep insertion
        // order.
        sections.put(10, section10);
        sections.put(9, section9);
        sections.put(11, section11);

        // The context must be an AmbitSportModesActivity, or this cast throws ClassCastException.
        // A null context passes the cast and is then skipped by the null check.
        AmbitSportModesActivity activity = (AmbitSportModesActivity) context;
        if(activity != null && !activity.displayedRules.isEmpty()){
            List<Integer> section12 = new ArrayList<>();

            // Only the RuleID of each rule is used; the string keys are ignored, and the list
            // follows the map's iteration order.
            for (Map.Entry<String, UserDeviceDisplayedRule> rule : activity.displayedRules.entrySet()) {
                try {
                    section12.add(rule.getValue().RuleID);
                } catch (NumberFormatException e) {
                    continue;
                }
            }

            // Key 12 is missing when there are no displayed rules, so callers must not assume it
            // exists.
            sections.put(12, section12); //Rules are in section 12
        }

        return sections;
    }

    /**
     * Determines if a given display row type is allowed (suitable/valid) in a given section for a display row.
     * Row types that the UserDevice does not support are not allowed.
     *
     * @param rowType       display row type
     * @param section       sport mode display row section to which display row belongs
     * @param display       the display
     * @param sportModeId   ActivityId of sport mode
     * @param rowNumber     rownumber 1-3
     * @param deviceCapabilityInfo ISelrozoDeviceCapabilityInfo of UserDevice being updated
     * @return true if the display row type is valid. If true is returned, display row can be selected/chosen
     */
    public static boolean isAllowedRow(Integer rowType, int section, UserDeviceDisplay display, Integer sportModeId, int rowNumber, ISelrozoDeviceCapabilityInfo deviceCapabilityInfo) {

        // The checks below run in order. Once one sets allowed to false, each later check is
        // skipped. The row number is validated first, before anything else.
        boolean allowed = true;
        if(rowNumber <=0 || rowNumber > 3){
            throw new InvalidParameterException("rowNumber was not 1-3");
        }

        // Rows 1 and 3 both count as top rows, so only row 2 is ever a non-top row.
        boolean isTopRow = rowNumber == 1 || rowNumber == 3;

        // For displays of type 1, 4 or 9, excludeSpecial is true only on row 2.
        boolean containsSpecialDisplay = (display.Type == 1 || display.Type == 4 || display.Type == 9);
        boolean excludeSpecial = containsSpecialDisplay && !isTopRow;
        boolean isRuleSection = section == 11;

        boolean isIndoorSwim = ACTIVITYID_INDOORSWIMMING.equals(sportModeId);
        boolean isOutdoorSwim = ACTIVITYID_OUTDOORSWIMMING.equals(sportModeId);
        boolean isSwimming = isIndoorSwim || isOutdoorSwim;
        boolean isSwimmingFilter = section == 6;
        boolean isRunningFilter = ACTIVITYID_RUNNING.equals(sportModeId);
        boolean isPowerSection = section == 7;
        boolean isMultiSport = section == 10;

        // Section 11 is allowed only where excludeSpecial holds, section 6 only for sport modes 6
        // and 83, and section 9 only for sport mode 3. Example: row 1 of a Type 4 display in
        // section 11 gives isTopRow true and excludeSpecial false, so it is rejected.
        if ((isRuleSection && !excludeSpecial) || (isSwimmingFilter && !isSwimming) || (section == 9 && !isRunningFilter)) {
            allowed = false;
        }

        if (allowed) {
            //Row types 25 and 42 are not allowed on the second row
            if (rowNumber == 2 && (rowType.equals(25) || rowType.equals(42))) {
                allowed = false;
            }
        }

        if (allowed) {
            // This comparison unboxes rowType, so rowType must not be null. Row type 71 in section
            // 11 is kept only for the running mode.
            if (!isRunningFilter && rowType == 71 && section == 11) {
                allowed = false;
            }
        }

        if (allowed) {
            //Row type already shown on this display
            if (display.Views != null && display.Views.contains(rowType)) {
                allowed = false;
            }
        }

        if (allowed) {

            // A null capability info skips every device check and leaves the row allowed.
            if (deviceCapabilityInfo != null) {
                // Row type 72 needs both barometric altitude and barograph support. Sections 7 and
                // 10 are rejected as a whole when bike power or multisport is unsupported,
                // whatever the row type.
                if ((deviceCapabilityInfo.isTraverse() && section != 12 && DisabledRowTypesForTraverse.contains(rowType)) || //Pruned Display in Traverse
                        (deviceCapabilityInfo.isTraverse() && section != 12 && DisabledRowTypesForTraverseAlpha.contains(rowType)) || //Pruned Display in Traverse Alpha
                        (!deviceCapabilityInfo.supportsBarometricAltitude() && rowType.equals(72)) ||
                        (!deviceCapabilityInfo.supportsAirPressure() && rowType.equals(4)) ||
                        (!deviceCapabilityInfo.supportsTemperature() && rowType.equals(19)) ||
                        (!deviceCapabilityInfo.supportsBikePowerMetrics() && isPowerSection) ||
                        (!deviceCapabilityInfo.supportsCadenceMetric() && rowType.equals(5)) ||
                        (!deviceCapabilityInfo.supportsMultisportMode() && isMultiSport) ||
                        (!deviceCapabilityInfo.supportsBarographMetric() && rowType.equals(72)) ) {
                    allowed = false;
                }
            }
        }

        return allowed;
    }

    /**
     * Check if row indexes higher than deleted display ruleid that are used must be decreased to keep valid ruleids according to remaining rules.
     * @param displayedRuleId ruleid found in display
     * @param userDeviceMode device mode that will be updated
     */
    public static void removeDisplayedRuleID(Integer displayedRuleId, UserDeviceCustomMode userDeviceMode) {
        // Only ids 100–119 are rule references. The id maps to index id - 100, so 102 needs a
        // DisplayedRuleIDs list of at least three entries.
        if (displayedRuleId == null || userDeviceMode == null || userDeviceMode.DisplayedRuleIDs == null || displayedRuleId < 100 || displayedRuleId > 119) {
            return;
        }

        int index = displayedRuleId - 100;
        if (index < 0 || index >= userDeviceMode.DisplayedRuleIDs.size()) {
            return;
        }

        // Displays is iterated without a null check, so it must be non-null once the guards above
        // pass.
        int n = 0;
        for (UserDeviceDisplay d : userDeviceMode.Displays) {
            if (d.containsId(displayedRuleId)) {
                n++;
            }
        }

        // Renumbering happens only when at most one display still refers to the rule. Example:
        // removing 102 turns rows 103 and 105 into 102 and 104, and drops index 2, so later list
        // entries shift down to match. Ids equal to displayedRuleId are left as they are.
        if (n <= 1) { //Only remove DisplayedRuleID if no other display contains it
            for (UserDeviceDisplay d : userDeviceMode.Displays) {
                if (d.Row1 != null && d.Row1 > displayedRuleId && d.Row1 <= 119) {
                    d.Row1 -= 1;
                }
                if (d.Row2 != null && d.Row2 > displayedRuleId && d.Row2 <= 119) {
                    d.Row2 -= 1;
                }
                if (d.Views != null) {
                    for (int i = 0; i < d.Views.size(); i++) {
                        Integer rowId = d.Views.get(i);
                        if (rowId != null && rowId > displayedRuleId && rowId <= 119) {
                            d.Views.set(i, rowId - 1);
                        }
                    }
                }
            }
            // index is a primitive int, so this is List.remove(int), which removes by position,
            // not by value.
            userDeviceMode.DisplayedRuleIDs.remove(index);
        }
    }
}
