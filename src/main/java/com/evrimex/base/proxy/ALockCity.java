/*
 * Abstract source of a city-name list supplied by the channel.
 */
package com.evrimex.base.proxy;

import java.util.List;

/**
 * 渠道提供的免广告城市列表。
 */
public abstract class ALockCity {

    public abstract List<String> lockCities();
}
