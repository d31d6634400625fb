package com.telvovio.hokm.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.telvovio.hokm.model.Suit;

import kotlin.jvm.functions.Function2;

/* Recomposition callback that forwards its captured arguments to PlayingCardViewKt. */
public final class PlayingCardViewKt$$ExternalSyntheticLambda2 implements Function2 {
    public final Suit suit;
    public final float size;
    public final Modifier modifier;
    public final long color;
    public final int changed;
    public final int defaults;

    /**
     * Stores one card-view call's arguments so that recomposition can replay the call with the
     * same values.
     */
    public PlayingCardViewKt$$ExternalSyntheticLambda2(Suit suit, float size, Modifier modifier, long color, int changed, int defaults) {
        this.suit = suit;
        this.size = size;
        this.modifier = modifier;
        this.color = color;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Captured values are passed first, then the composer and the boxed changed flags supplied at
     * recomposition.
     */
    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        return PlayingCardViewKt.$r8$lambda$oyx8GZKZba5EHrVs_NR_NkWXy_Y(this.suit, this.size, this.modifier, this.color, this.changed, this.defaults, (Composer) composer, (Integer) changedFlags);
    }
}
