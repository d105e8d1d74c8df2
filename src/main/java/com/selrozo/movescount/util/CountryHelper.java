package com.selrozo.movescount.util;

import com.selrozo.movescount.SelrozoApplication;

import java.util.Locale;

/**
 * The countries a profile can name (ISO 3166-1 alpha-2 codes) and the languages the login page is
 * offered in. Each country's display name is the string resource "country_" plus its code in
 * lower case, e.g. country_fi.
 */
public class CountryHelper {

    public enum Country {
        AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI, BJ,
        BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO, CR,
        CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR,
        GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU,
        ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ,
        LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ,
        MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF,
        PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI,
        SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR,
        TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, YE, YT, ZA, ZM, ZW;

        public String getCountryCode() {
            return name();
        }

        public int getResourceId() {
            return SelrozoApplication.getAppResources().getIdentifier("country_" + name().toLowerCase(Locale.ROOT),
                    "string", SelrozoApplication.getAppContext().getPackageName());
        }
    }

    public static final String[] Countries;

    static {
        Country[] countries = Country.values();
        Countries = new String[countries.length];
        for (int i = 0; i < countries.length; i++) {
            Countries[i] = countries[i].getCountryCode();
        }
    }

    /**
     * Language codes with a localized login page, sorted for Arrays.binarySearch.
     */
    public static final String[] LoginLanguages = {
            "cs", "da", "de", "es", "fi", "fr", "it", "ja", "ko", "nl", "no", "pl", "pt", "ru", "sv", "tr", "zh"
    };

    /**
     * The localized name of a country code; the code itself when the country is unknown.
     */
    public static String getCountryName(String isoCode) {
        for (Country country : Country.values()) {
            if (country.getCountryCode().equalsIgnoreCase(isoCode)) {
                return SelrozoApplication.getStringRes(country.getResourceId());
            }
        }
        return isoCode;
    }
}
