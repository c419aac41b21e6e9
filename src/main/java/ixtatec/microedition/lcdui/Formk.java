/*
 * Shows two linked backlight gauges, a fine one from 0 to 100 and a coarse one from 0 to 10, both
 * seeded from the shared static iLight. Moving either gauge updates iLight, syncs the other gauge
 * and applies the level through DeviceControl.setLights.
 */
package ixtatec.microedition.lcdui;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class Formk extends Form implements ItemStateListener {

    public static int iLight = 50;

    public Formk(String title) {

        super(title);

        Gauge fineGauge = new Gauge("Chi\u0309nh a\u0301nh sa\u0301ng n\u00ea\u0300n", true, 100, iLight);
        fineGauge.setLayout(Item.LAYOUT_CENTER);
        append(fineGauge);

        Gauge coarseGauge = new Gauge("Chi\u0309nh a\u0301nh sa\u0301ng n\u00ea\u0300n", true, 10, iLight / 10);
        coarseGauge.setLayout(Item.LAYOUT_CENTER);
        append(coarseGauge);

        setItemStateListener(this);

    }

    public void itemStateChanged(Item item) {
        try {
            Gauge gauge = (Gauge) item;
            // A maximum above 10 marks the fine gauge. Coarse value 7 sets iLight to 70 and moves
            // the fine gauge to 70. Fine value 57 moves the coarse gauge to 5.
            if (gauge.getMaxValue() > 10) {
                iLight = gauge.getValue();
                ((Gauge) get(1)).setValue(iLight / 10);
            } else {
                iLight = gauge.getValue() * 10;
                ((Gauge) get(0)).setValue(iLight);
            }
            DeviceControl.setLights(0, iLight);
        } catch (Exception e) {
        }

    }
}
