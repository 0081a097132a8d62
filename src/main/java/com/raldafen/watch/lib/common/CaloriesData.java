/*
 * Holds one day's calorie total. It is set once in the constructor and has no setter; toString
 * only labels the value.
 */
package com.raldafen.watch.lib.common;

/**
 * Calories (kcal) burned in one day.
 */
public class CaloriesData {
    private float calories;

    public CaloriesData(float calories) {
        this.calories = calories;
    }

    public float getCalories() {
        return calories;
    }

    @Override
    public String toString() {
        return "CaloriesData{" +
                "calories=" + calories +
                '}';
    }
}
