/*
 * Works out the subsidy of a SickHelp record in place. It takes a ratio banded by the self-paid
 * amount, adds an extra ratio for the years since the last subsidy, and applies their sum to the
 * amount. Each school's rule is one constant, and HHU is the only one.
 */
package io.v.nutz.sickHelp.constant;

import io.v.nutz.sickHelp.model.SickHelp;

/** The subsidy calculation of each school, named by its schoolCode setting. */
public enum SickHelpCalc {
    HHU {
        @Override
        public SickHelp calc(SickHelp sickHelp) {
            Double selfPay = sickHelp.getSelfPayMoney();
            if (selfPay == null) {
                sickHelp.setSelfPaySubsidyRatio(0.0);
            } else if (selfPay <= 20000) {
                sickHelp.setSelfPaySubsidyRatio(0.3);
            } else if (selfPay <= 30000) {
                sickHelp.setSelfPaySubsidyRatio(0.4);
            } else {
                sickHelp.setSelfPaySubsidyRatio(0.5);
            }
            // A null year or a null last subsidy year counts as 0 years, so no extra ratio and no
            // description are set.
            int yearsSinceLast = sickHelp.getYear() == null || sickHelp.getLastTimeSubsidyYear() == null
                    ? 0 : sickHelp.getYear() - sickHelp.getLastTimeSubsidyYear();
            if (yearsSinceLast >= 10) {
                sickHelp.setOtherSubsidyRatio(0.1);
                sickHelp.setSubsidyDesc("满十年且未补助");
            } else if (yearsSinceLast >= 5) {
                sickHelp.setOtherSubsidyRatio(0.05);
                sickHelp.setSubsidyDesc("满五年且未补助");
            } else {
                // Below five years subsidyDesc is not touched, so the record keeps whatever it
                // already held.
                sickHelp.setOtherSubsidyRatio(0.0);
            }
            sickHelp.setTotalSubsidyRatio(sickHelp.getSelfPaySubsidyRatio() + sickHelp.getOtherSubsidyRatio());
            // Example: 25000 with the last subsidy 11 years back gives 0.4 + 0.1 = 0.5, which is
            // 12500. A null amount still gets its ratios but a null subsidyMoney.
            sickHelp.setSubsidyMoney(selfPay == null ? null : selfPay * sickHelp.getTotalSubsidyRatio());
            return sickHelp;
        }
    };

    public abstract SickHelp calc(SickHelp sickHelp);
}
