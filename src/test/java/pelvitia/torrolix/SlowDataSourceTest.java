/*
 * Checks SlowDataSource's parsing against the data served once WebServiceStandIn is running.
 * Themes, stamps (Timbre) and the Config come back as objects with exact field values. Cards are
 * fetched per theme ID, and countries keep their order by ID with their names, dialling code, flag
 * file and number pattern.
 */
package pelvitia.torrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Config;
import pelvitia.torrolix.object.Country;
import pelvitia.torrolix.object.Theme;
import pelvitia.torrolix.object.Timbre;
import pelvitia.torrolix.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SlowDataSourceTest {

    /**
     * JUnit runs this once before any test in the class, so the service is up before the first
     * SlowDataSource call.
     */
    @BeforeClass
    public static void startWebService() {
        WebServiceStandIn.start();
    }

    @Test
    public void catalogFilesDropTheirFirstCharacterAndParseIntoObjects() {
        List<Theme> themes = SlowDataSource.getThemes();
        assertEquals(4, themes.size());
        assertEquals(1, themes.get(0).ID);
        assertEquals("Anniversaire", themes.get(0).name);
        assertEquals(4, themes.get(0).nbrCard);
        assertEquals("Noël, Nouvel An et toutes les fêtes de l'année", themes.get(2).description);

        List<Timbre> timbres = SlowDataSource.getTimbres();
        assertEquals(4, timbres.size());
        assertEquals("timbre_cc", timbres.get(0).ID);
        assertEquals("Timbre cœur", timbres.get(1).name);

        Config config = SlowDataSource.getParametres();
        assertNotNull(config);
        assertEquals("20240115", config.getMAJ_T());
        assertEquals("3.2", config.getVersion());
        assertEquals("1", config.getPUB());
        assertEquals("fond_accueil.png", config.getBG_IMG());
    }

    @Test
    public void cardFieldsAreDecodedAndAnUnknownThemeGivesNoCards() {
        List<Carte> cartes = SlowDataSource.getCartes(1);
        assertEquals(4, cartes.size());
        Carte paid = cartes.get(2);
        assertEquals(1103, paid.ID);
        assertEquals("Joyeux anniversaire en chanson", paid.name);
        assertEquals(1, paid.type);
        // dateAdd is compared as a yyyyMMdd string in the default time zone, so only its day
        // counts, not its time of day.
        assertEquals("20231102", new SimpleDateFormat("yyyyMMdd").format(paid.dateAdd));
        assertTrue(paid.useMMS);
        // 1.99 has no exact float form, so the price is matched within 0.0001 rather than by
        // equality.
        assertEquals(1.99f, paid.price, 0.0001f);
        assertEquals(520, paid.weight);
        assertEquals("anniv_chanson", paid.fileName);

        // In the other themes, the second card of theme 2 has useMMS false and the third card of
        // theme 3 has type 2. An unknown theme ID such as 99 gives an empty list, not null.
        assertFalse(SlowDataSource.getCartes(2).get(1).useMMS);
        assertEquals(2, SlowDataSource.getCartes(3).get(2).type);
        assertTrue(SlowDataSource.getCartes(99).isEmpty());
    }

    @Test
    public void countriesAreKeyedByIdWithTheirNamesRedecoded() {
        ArrayList<Country> countries = SlowDataSource.getCountries();
        assertEquals(4, countries.size());
        String[] ids = {"1", "2", "3", "4"};
        String[] names = {"France", "Belgique", "Suisse", "La Réunion"};
        // Index i of ids and names is the expected country at position i, so the list's order is
        // checked as well as its contents.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], countries.get(i).getID());
            assertEquals(names[i], countries.get(i).getPays());
        }
        Country france = countries.get(0);
        // The pattern is kept as given, slashes included; the doubled backslash in the Java
        // literal is a single backslash in the value.
        assertEquals("/^(0|\\+33|0033)[67][0-9]{8}$/", france.getRegexp());
        assertEquals("+33", france.getCode());
        assertEquals("fr.png", france.getFlag());
        assertEquals("0", france.getShort());
    }
}
