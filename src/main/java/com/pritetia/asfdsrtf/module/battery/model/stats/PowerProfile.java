package com.pritetia.asfdsrtf.module.battery.model.stats;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Average current draw of each component in mA, read from the device's power_profile XML in the
 * framework resources: an item holds one value, an array one value per level (for example
 * cpu.speeds lists the CPU speed steps).
 */
public class PowerProfile {

    private Map<String, List<Double>> values = new HashMap<>();

    public PowerProfile(Context context) {
        int id = context.getResources().getIdentifier("power_profile", "xml", "android");
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            String name = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("item".equals(tag) || "array".equals(tag)) {
                    name = parser.getAttributeValue(null, "name");
                    values.put(name, new ArrayList<>());
                }
                // An item holds its value itself, an array in its value children.
                if (("item".equals(tag) || "value".equals(tag)) && parser.next() == XmlPullParser.TEXT) {
                    values.get(name).add(Double.valueOf(parser.getText().trim()));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
    }

    public int getNumSpeedSteps() {
        List<Double> speeds = values.get("cpu.speeds");
        return speeds == null ? 1 : speeds.size();
    }

    public double getAveragePower(String key) {
        return getAveragePower(key, 0);
    }

    /**
     * The value at that level, the last one for a higher level; 0 for a key the profile lacks.
     */
    public double getAveragePower(String key, int level) {
        List<Double> list = values.get(key);
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.get(Math.min(level, list.size() - 1));
    }
}
