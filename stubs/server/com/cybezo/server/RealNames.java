package com.cybezo.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Cybezo server, its real-name verification: it checks a submitted name and ID
 * card number against the identity service's records and keeps the user's status in the user
 * (enterprise_admin_user_real_name_identity_status). A valid number that the records lack goes to
 * manual review (in_verification). A user may submit 5 times a day; a card may verify 3 users.
 */
public class RealNames {
    private static final String STATUS = "enterprise_admin_user_real_name_identity_status";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The identity service's records: ID card number to the name on the card.
     */
    public final Map<String, String> identityCards = new HashMap<>();
    private final Map<String, Integer> usersByCard = new HashMap<>();
    private final Map<String, Integer> triesByDay = new HashMap<>();

    RealNames(CybezoServer server) {
        server.route("POST", "user/real_name_identity", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                JsonObject user = call.account.user;
                if (user.has(STATUS) && "success_to_verify".equals(user.get(STATUS).getAsString()))
                    return CybezoServer.error(400, "already_verified_successfully");
                String day = call.account.email() + " " + LocalDate.now();
                int tries = triesByDay.containsKey(day) ? triesByDay.get(day) : 0;
                if (tries >= 5)
                    return CybezoServer.error(400, "identity_verify_too_many_times");
                triesByDay.put(day, tries + 1);
                String name = call.body().get("name").getAsString();
                String number = call.body().get("identity_card_number").getAsString().toUpperCase();
                if (!valid(number))
                    return CybezoServer.error(400, "invalid_identity_card_number_from_service_provider");
                String recorded = identityCards.get(number);
                int users = usersByCard.containsKey(number) ? usersByCard.get(number) : 0;
                if (recorded != null && !recorded.equals(name))
                    return CybezoServer.error(400, "inconsistent_identity_card_number_and_name");
                if (users >= 3)
                    return CybezoServer.error(400, "same_identity_card_number_verify_too_many_users");
                if (recorded != null)
                    usersByCard.put(number, users + 1);
                user.addProperty(STATUS, recorded != null ? "success_to_verify" : "in_verification");
                return CybezoServer.json(user);
            }
        });
    }

    /**
     * 18 characters, the last a check character over the first 17 digits (GB 11643).
     */
    static boolean valid(String number) {
        if (!number.matches("\\d{17}[\\dX]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }
}
