package com.norretra.classes;

import java.text.Normalizer;
import java.util.Locale;

/** Normaliza lo que escribe el jugador para compararlo con nombres localizados. */
public final class LocalizedInput {

    private LocalizedInput() {
    }

    /**
     * Lower case, accents dropped, '-' and '_' read as spaces and runs of spaces collapsed, so
     * "Bárbaro", "barbaro" and "shadow-step"/"Shadow Step" compare equal.
     */
    public static String normalize(String text) {
        if (text == null) return "";
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ').replaceAll("\\s+", " ").trim();
    }
}
