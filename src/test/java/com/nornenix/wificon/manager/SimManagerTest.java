/*
 * readFlow returns {used, free} in MB: GB is multiplied by 1024, KB divided by 1024, a missing
 * free figure gives 0, and text without figures gives null. For example, 1.5GB gives 1536 and
 * 512KB gives 0.5.
 */
package com.nornenix.wificon.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SimManagerTest {
    @Test
    public void answersAreReadInMegabytes() {
        assertArrayEquals(new double[]{1536, 0.5}, SimManager.readFlow("已用1.5GB，免费512KB"), 1e-9);
        assertArrayEquals(new double[]{2048, 100}, SimManager.readFlow("used 2G, free 100 M"), 1e-9);
        assertArrayEquals(new double[]{300, 0}, SimManager.readFlow("本月已用流量300.00MB"), 1e-9);
        assertNull(SimManager.readFlow("您的套餐暂无流量信息"));
    }
}
