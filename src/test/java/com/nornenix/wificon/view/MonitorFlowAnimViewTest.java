/*
 * Feeds updateFlow a total and a surplus in MB and reads the ring gauge's four labels through
 * Host.texts.
 */
package com.nornenix.wificon.view;

import static org.junit.Assert.assertEquals;

import com.nornenix.wificon.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorFlowAnimViewTest {
    private final MonitorFlowAnimView view = new MonitorFlowAnimView(RuntimeEnvironment.getApplication(), null);

    private void assertTexts(double total, double surplus, String... texts) throws Exception {
        view.updateFlow(total, surplus);
        assertEquals(Arrays.asList(texts), Host.texts(view));
    }

    @Test
    public void updateFlowTexts() throws Exception {
        assertTexts(1000, 250, "本月剩余", "250.00 MB", "剩余25.00%", "套餐总流量");
        // 1536 of 2048 MB remaining is shown as "1.50 G" and 75.00%.
        assertTexts(2048, 1536, "本月剩余", "1.50 G", "剩余75.00%", "套餐总流量");
        // A negative surplus switches the labels to overrun: 100 MB over a 500 MB package is
        // 20.00%.
        assertTexts(500, -100, "本月超出", "超出100.00 MB", "超出20.00%", "套餐总流量");
        // A total of 0 gives "0%" without decimals, so it is handled apart from the percentage
        // division.
        assertTexts(0, 0, "本月剩余", "0.00 MB", "剩余0%", "套餐总流量");
    }
}
