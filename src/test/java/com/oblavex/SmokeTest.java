package com.oblavex;

import static org.junit.Assert.assertNotNull;

import com.oblavex.facescrub.MainActivityImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivityImpl a = Robolectric.buildActivity(MainActivityImpl.class).setup().get();
        assertNotNull(a.findViewById(R.id.deleteCount));
        NumberPicker p = (NumberPicker) android.view.LayoutInflater.from(a).inflate(R.layout.maximum_data_life, null).findViewById(R.id.numberPickerMonths);
        System.out.println("MAX=" + p.getMaxValue());
    }
}
