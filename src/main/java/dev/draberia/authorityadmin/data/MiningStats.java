package dev.draberia.authorityadmin.data;

import java.util.Map;

/**
 * Mining figures over one time window. "Hidden" ores had no open face when broken; diamonds count
 * both the stone and deepslate variants. Rates are per hour of the window, not of play time.
 */
public record MiningStats(
        int totalOres,
        int hidden,
        int diamonds,
        int hiddenDiamonds,
        int ancientDebris,
        Map<String, Integer> perOre,
        double oresPerHour,
        double diamondsPerHour
) {

    /** Share of buried ores, 0 when nothing was mined. */
    public double hiddenRatio() {
        // The cast keeps the division fractional: 30 hidden of 120 ores gives 0.25, where integer
        // division would give 0.
        return totalOres == 0 ? 0 : (double) hidden / totalOres;
    }

    public boolean isEmpty() {
        return totalOres == 0;
    }
}
