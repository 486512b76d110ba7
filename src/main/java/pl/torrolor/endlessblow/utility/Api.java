/*
 * Lazily builds one Retrofit implementation of ApiInterface on OkHttp, with header logging,
 * lenient Gson and RxJava2 call adapters. The base URL depends on the day of the month in the
 * Warsaw time zone, but only when the first call builds the client; later calls reuse that choice
 * after the date moves past the 15th.
 */
package pl.torrolor.endlessblow.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import pl.torrolor.endlessblow.interfaces.ApiInterface;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Api {
    private static ApiInterface retro1_2;

    /**
     * Scalars is registered before Gson, so String and primitive bodies are handled as plain text
     * and other types go through Gson. The 100-second timeouts apply to both connecting and
     * reading.
     */
    public static ApiInterface getClient1Or2() {
        if (retro1_2 == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cache(null)
                    .addInterceptor(logging)
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .build();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            final ZoneId zoneId = ZoneId.of("Europe/Warsaw");
            int dayOfMonth = LocalDate.now(zoneId).getDayOfMonth();
            // first half of the month uses the first server, the rest the second
            String URL;
            // The first server serves days 1 to 15, so the 15th still uses it and the 16th
            // switches.
            if (dayOfMonth <= 15) {

                URL = "https://server-1.example/";
            } else {
                URL = "https://server-2.example/";
            }
            // The system property "endlessblow.server" (a base URL ending in "/") replaces both.
            URL = System.getProperty("endlessblow.server", URL);
            retro1_2 = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(ApiInterface.class);
        }
        return retro1_2;
    }

}
