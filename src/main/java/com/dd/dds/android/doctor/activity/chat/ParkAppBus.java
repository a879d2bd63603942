package com.dd.dds.android.doctor.activity.chat;

import com.squareup.otto.Bus;

public class ParkAppBus extends Bus {

    // single global instance of bus
    public static final ParkAppBus main = new ParkAppBus();
}
