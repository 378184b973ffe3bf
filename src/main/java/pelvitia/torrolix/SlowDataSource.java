/*
 * Fetches the app's remote catalogues over HTTPS and turns them into model objects: themes, the
 * cards of a theme, stamps, configuration and countries. The first four loaders share one pattern:
 * a GET, a read of the first line only, removal of that line's first character, then Gson parsing,
 * with each row of a string matrix becoming one model. Every method blocks the calling thread on
 * network I/O and catches every exception, printing it. Failures therefore show up as empty or
 * partial lists, or a null config, rather than as thrown errors.
 */
package pelvitia.torrolix;

import com.google.gson.Gson;

import torrolix.market.billing.util.ServiceHandler;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pelvitia.torrolix.object.Carte;
import pelvitia.torrolix.object.Config;
import pelvitia.torrolix.object.Country;
import pelvitia.torrolix.object.Theme;
import pelvitia.torrolix.object.Timbre;

import org.json.JSONObject;

public class SlowDataSource {


    public static List<Theme> getThemes() {
        // Returned even on failure; if a Theme constructor throws midway, the rows before it stay
        // in the list.
        List<Theme> values = new ArrayList<Theme>();
        try {
            HttpClient client = HttpClientBuilder.create().build();
            HttpGet get = new HttpGet();
            get.setURI(new URI("https://media.greetings.example/iphone/themes.txt"));
            HttpResponse response = client.execute(get);
            // Only the first line of the body is read; anything after it is ignored.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = rd.readLine();
            rd.close();
            // Drops the first character before parsing. An empty line makes substring throw, and a
            // missing line gives null. Both are caught, giving an empty result.
            line = line.substring(1);

            Gson gson = new Gson();
            // The line must be a JSON array of string arrays, and each inner array is handed whole
            // to one Theme, so [["a","b"],["c","d"]] gives two themes.
            String[][] data = gson.fromJson(line, String[][].class);

            for (int i = 0; i < data.length; i++)
                values.add(new Theme(data[i]));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }


    /**
     * themeId picks the file cartes_<themeId>.txt.
     */
    public static List<Carte> getCartes(int themeId) {
        List<Carte> values = new ArrayList<Carte>();
        try {
            HttpClient client = HttpClientBuilder.create().build();
            HttpGet get = new HttpGet();
            // themeId goes into the file name as decimal text under the version3 folder, so theme
            // 7 reads cartes_7.txt.
            get.setURI(new URI("https://media.greetings.example/iphone/version3/cartes_" + themeId + ".txt"));
            HttpResponse response = client.execute(get);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = rd.readLine();
            rd.close();
            // Same first-character drop as in getThemes; an empty or missing line ends in the
            // catch and returns an empty list.
            line = line.substring(1);

            Gson gson = new Gson();
            String[][] data = gson.fromJson(line, String[][].class);

            for (int i = 0; i < data.length; i++)
                values.add(new Carte(data[i]));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }


    public static List<Timbre> getTimbres() {
        List<Timbre> values = new ArrayList<Timbre>();
        try {
            HttpClient client = HttpClientBuilder.create().build();
            HttpGet get = new HttpGet();
            get.setURI(new URI("https://media.greetings.example/iphone/timbres.txt"));
            HttpResponse response = client.execute(get);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = rd.readLine();
            rd.close();
            line = line.substring(1);

            Gson gson = new Gson();
            String[][] data = gson.fromJson(line, String[][].class);

            // One Timbre is built for each row of the parsed matrix.
            for (int i = 0; i < data.length; i++)
                values.add(new Timbre(data[i]));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }


    public static Config getParametres() {
        // Stays null if the fetch or the parse fails, so callers receive null rather than an
        // exception.
        Config values = null;
        try {
            HttpClient client = HttpClientBuilder.create().build();
            HttpGet get = new HttpGet();
            get.setURI(new URI("https://media.greetings.example/iphone/init_android.txt"));
            HttpResponse response = client.execute(get);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = rd.readLine();
            rd.close();
            line = line.substring(1);

            Gson gson = new Gson();
            // Here the line is an object mapped field by field onto Config, not a matrix.
            values = gson.fromJson(line, Config.class);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }


    public static ArrayList<Country> getCountries() {
        ArrayList<Country> countries = new ArrayList<Country>();
        JSONObject json;
        JSONObject json_obj;
        String[] keyPieces;
        ArrayList<String> keys = new ArrayList<String>();
        String body = "";
        ServiceHandler serviceHandler = new ServiceHandler();

        try {
            // Spaces after colons are removed so that the text split below can find each :{ that
            // opens a country object.
            body = serviceHandler.makeServiceCall("https://media.greetings.example/iphone/mobile_regexp.txt", ServiceHandler.GET).replace(": ", ":");
            // Parsed once as JSON to look up each country's value by key; the keys themselves come
            // from the text split.
            json_obj = new JSONObject(body);
            // Keys are pulled out by text splitting, not JSON iteration. For
            // {"fr":{...},"be":{...}}, keyPieces[0] gives fr, and keyPieces[1] split on "}," gives be. This
            // assumes each country value is a flat object. The last piece holds no key and is
            // skipped.
            keyPieces = body.substring(1, body.length()).replace(" ", "").split("\\:\\{");
            keys.add(keyPieces[0].replace("\"", "").trim());
            for (int i = 1; i < keyPieces.length - 1; i++) {
                keys.add(keyPieces[i].split("\\}\\,")[1].replace("\"", "").trim());
            }

            for (int i = 0; i < keys.size(); i++) {

                // Each country value is read back as a string and parsed again into its own
                // object.
                json = new JSONObject(json_obj.getString(keys.get(i)));
                // The name's characters are taken as ISO-8859-1 bytes and decoded as UTF-8, which
                // turns text whose UTF-8 bytes each became one character back into the intended
                // characters.
                byte[] nameBytes = json.getString("name").getBytes("ISO-8859-1");
                String name = new String(nameBytes, "UTF-8");
                String regex = json.getString("regexp");
                String code = json.getString("code");
                String flag = json.getString("flag");
                String sigle = json.getString("short");
                // Country receives the key, then name, regexp, code, flag and short, in that
                // order; a missing field throws and stops the loop, keeping the countries added so
                // far.
                Country country = new Country(keys.get(i), name, regex, code, flag, sigle);
                countries.add(country);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return countries;
    }
}
