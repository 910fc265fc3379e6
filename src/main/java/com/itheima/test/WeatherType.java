/*
 * Fixed weather presets, each pairing a display label with a wind strength from 0.35 to 4.8 and a
 * visibility factor from 0.30 to 1.0.
 */
package com.itheima.test;

public enum WeatherType {
    CLEAR("晴朗", 0.35, 1.0),
    PARTLY_CLOUDY("多云", 0.8, 0.92),
    LIGHT_RAIN("小雨", 1.6, 0.78),
    THUNDERSTORM("雷雨", 4.8, 0.58),
    /**
     * Fog pairs weak wind with the lowest visibility, while THUNDERSTORM has the strongest wind.
     */
    FOG("浓雾", 0.45, 0.30),
    CROSSWIND("强侧风", 4.2, 0.94),
    SNOW("降雪", 1.2, 0.62);

    private final String label;
    private final double wind; /*风力强度*/
    private final double visibility; /*能见度系数*/

    WeatherType(String label, double wind, double visibility) {
        this.label = label;
        this.wind = wind;
        this.visibility = visibility;
    }

    public String getLabel() {
        return label;
    }

    public double getWind() {
        return wind;
    }

    public double getVisibility() {
        return visibility;
    }
}
