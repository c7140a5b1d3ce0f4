/*
 * Keeps all users, tokens, challenges and uploaded images in memory. call answers each request by
 * switching on the endpoint file plus its "method" field, while upload and image serve portraits;
 * these entry points run under the object's lock. Each login issues a new token, and later
 * requests find the caller either by that token or by a plain id field, depending on the method.
 * For the two "challenge" kinds, scores come from saveChallengeTime; for the other kinds, they
 * come from the mileage that updateActivityInfo uploads. Rankings, winners and honour counts are
 * worked out again from these scores on every request, using the system clock.
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The in-memory data and the methods of the app server stand-in (see AppServer): users, tokens,
 * portraits, friends, challenges, uploaded mileage and rides. Each call takes the form fields of one
 * request and answers the JSON object the app's parsers read: "status" "0" on success, else "1" with
 * an "error" text.
 */
public class Store {

    static final long DAY = 24 * 3600;

    public static class User {
        public final String id;
        public String nickName = "", email = "", password = "", birthday = "", portraitUrl = "";
        /** Matched by addFriendPhone; no call of the app sets it. */
        public String phone = "";
        public String carNumber = "", facebookId, insId;
        /** Uploaded by updateActivityInfo: {epoch seconds, top speed m/s, distance m}. */
        public final List<double[]> mileage = new ArrayList<>();
        public final Set<String> friends = new LinkedHashSet<>();
        /** Ids of the users whose friend request to this user is pending. */
        public final Set<String> requestsFrom = new LinkedHashSet<>();
        /** Challenge invitations: {challenge id, inviter id}. */
        public final List<String[]> invitations = new ArrayList<>();
        public final List<Map<String, Object>> rides = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    public static class Challenge {
        public final String id, type;
        /** Epoch seconds. */
        public final long start, end;
        public final List<String> participants = new ArrayList<>();
        /** Best saveChallengeTime score per user (kinds "challenge time"/"challenge distance"). */
        public final Map<String, Double> best = new HashMap<>();

        Challenge(String id, String type, long start, long end) {
            this.id = id;
            this.type = type;
            this.start = start;
            this.end = end;
        }
    }

    static final List<String> TYPES = List.of("challenge time", "challenge distance",
            "daily distance", "daily speed", "weekly distance", "weekly speed");

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Challenge> challenges = new LinkedHashMap<>();
    /** Uploaded images by portraitUrl. */
    public final Map<String, byte[]> images = new HashMap<>();
    private int nextUser = 1, nextChallenge = 1;

    // ---- lookups

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    User byToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User newUser() {
        User u = new User(String.valueOf(nextUser++));
        users.put(u.id, u);
        return u;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- replies

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", "0");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> err(Object error) {
        return map("status", "1", "error", error);
    }

    static String num(double d) {
        return String.valueOf(d);
    }

    /** The slice of a list the fields "limit" (offset) and "size" ask for. */
    static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = Math.min(l.size(), intOr(p.get("limit"), 0));
        int size = intOr(p.get("size"), l.size());
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static int intOr(String s, int dflt) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---- figures from the uploaded mileage

    static double totalMileage(User u, long from, long to) {
        double sum = 0;
        for (double[] m : u.mileage) if (m[0] >= from && m[0] < to) sum += m[2];
        return sum;
    }

    static double topSpeed(User u, long from, long to) {
        double max = 0;
        for (double[] m : u.mileage) if (m[0] >= from && m[0] < to) max = Math.max(max, m[1]);
        return max;
    }

    static long weekStart() {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    Map<String, Object> userJson(User u) {
        return map("id", u.id, "nickName", u.nickName, "email", u.email, "portraitUrl", u.portraitUrl,
                "weekMileage", num(totalMileage(u, weekStart(), Long.MAX_VALUE)), "carNumber", u.carNumber,
                "birthday", u.birthday, "age", u.birthday);
    }

    /** "3" friends, "1" a request from me is pending, "0" otherwise. */
    static String friendStatus(User me, User other) {
        return me.friends.contains(other.id) ? "3" : other.requestsFrom.contains(me.id) ? "1" : "0";
    }

    static boolean matches(String text, String search) {
        return text.toLowerCase().contains(search.toLowerCase());
    }

    Map<String, Object> loginReply(User u) {
        String token = u.id + "." + UUID.randomUUID();
        tokens.put(token, u.id);
        return ok("id", u.id, "nickName", u.nickName, "age", u.birthday, "email", u.email,
                "token", token, "password", u.password, "portraitUrl", u.portraitUrl);
    }

    // ---- challenges

    /** &lt; 0 seconds to the start, &gt; 0 seconds to the end while running, 0 once ended. */
    static long surplusTime(Challenge c) {
        long now = now();
        return now < c.start ? -(c.start - now) : now < c.end ? c.end - now : 0;
    }

    /** The user's score: best run for the short kinds, else mileage uploaded during the challenge. */
    static Double score(Challenge c, User u) {
        if (c.type.startsWith("challenge")) return c.best.get(u.id);
        boolean any = false;
        for (double[] m : u.mileage) any |= m[0] >= c.start && m[0] < c.end;
        if (!any) return null;
        return c.type.endsWith("distance") ? totalMileage(u, c.start, c.end) : topSpeed(u, c.start, c.end);
    }

    /** Participants best first (the 100 m kind counts seconds, so lower is better); no score last. */
    List<User> ranked(final Challenge c) {
        List<User> l = new ArrayList<>();
        for (String id : c.participants) l.add(users.get(id));
        final int sign = c.type.equals("challenge distance") ? 1 : -1;
        Collections.sort(l, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                Double sa = score(c, a), sb = score(c, b);
                if (sa == null || sb == null) return sa == null ? (sb == null ? 0 : 1) : -1;
                return sign * Double.compare(sa, sb);
            }
        });
        return l;
    }

    /** The best scorer once the challenge has ended, else null. */
    User winner(Challenge c) {
        List<User> r = ranked(c);
        return surplusTime(c) != 0 || r.isEmpty() || score(c, r.get(0)) == null ? null : r.get(0);
    }

    int wins(User u, String type) {
        int n = 0;
        for (Challenge c : challenges.values()) if (c.type.equals(type) && winner(c) == u) n++;
        return n;
    }

    void invite(Challenge c, User inviter, User invitee) {
        c.participants.add(invitee.id);
        invitee.invitations.add(new String[]{c.id, inviter.id});
    }

    static void clearInvitations(User u, Challenge c) {
        for (int i = u.invitations.size() - 1; i >= 0; i--) {
            if (u.invitations.get(i)[0].equals(c.id)) u.invitations.remove(i);
        }
    }

    // ---- the calls

    /** Answers one call to endpoint file {@code file} with form fields {@code p}. */
    public synchronized Map<String, Object> call(String file, Map<String, String> p) {
        String method = p.containsKey("method") ? p.get("method") : "";
        switch (file + " " + method) {
            case "user.php register": {
                String name = p.getOrDefault("userName", "").trim(), email = p.getOrDefault("email", "").trim();
                String password = p.getOrDefault("password", "").trim();
                if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return err("Please fill in every field");
                if (userByEmail(email) != null) return err("This e-mail is already registered");
                User u = newUser();
                u.nickName = name;
                u.email = email;
                u.password = password;
                u.birthday = p.getOrDefault("age", "");
                return ok("result", "Registration succeeded, please log in");
            }
            case "user.php login": {
                User u = userByEmail(p.getOrDefault("email", ""));
                if (u == null || !u.password.equals(p.get("password"))) return err("Wrong e-mail or password");
                return loginReply(u);
            }
            case "user.php loginWithFB":
            case "user.php loginIns": {
                boolean fb = method.equals("loginWithFB");
                String account = p.getOrDefault(fb ? "facebookId" : "insId", "");
                if (account.isEmpty()) return err("No account id");
                for (User u : users.values()) {
                    if (account.equals(fb ? u.facebookId : u.insId)) return loginReply(u);
                }
                User u = newUser();
                u.nickName = p.getOrDefault("nickName", "");
                if (fb) u.facebookId = account;
                else u.insId = account;
                return loginReply(u);
            }
            case "user.php ": { // forgot password: only "email" is sent
                if (userByEmail(p.getOrDefault("email", "")) == null) return err("This e-mail is not registered");
                return ok("result", "A mail to reset the password was sent");
            }
            case "user.php getTopInfo": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                return ok("topSpeed", num(topSpeed(u, 0, Long.MAX_VALUE)),
                        "totalMileage", num(totalMileage(u, 0, Long.MAX_VALUE)), "portraitUrl", u.portraitUrl);
            }
            case "user.php updateUserInfo": {
                User u = byToken(p.get("token"));
                String name = p.getOrDefault("nickName", "").trim();
                if (u == null) return err("Please log in");
                if (name.isEmpty()) return err("The name is empty");
                u.nickName = name;
                return ok("result", "Changed");
            }
            case "user.php resetPassword": {
                User u = users.get(p.get("id"));
                String password = p.getOrDefault("password", "");
                if (u == null) return err("Unknown user");
                if (!u.password.equals(p.get("oldPassword"))) return err("Wrong old password");
                if (password.isEmpty()) return err("The new password is empty");
                u.password = password;
                return ok("result", "Changed");
            }

            case "friend.php search":
            case "friend.php searchFriend": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                String search = p.getOrDefault("searchUser", "").trim();
                List<Object> l = new ArrayList<>();
                for (String id : u.friends) {
                    User f = users.get(id);
                    if (matches(f.nickName, search)) l.add(userJson(f));
                }
                return ok(method.equals("search") ? "friends" : "users", page(l, p));
            }
            case "friend.php requestAddShow": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                List<Object> l = new ArrayList<>();
                for (String id : u.requestsFrom) l.add(userJson(users.get(id)));
                return ok("friends", page(l, p));
            }
            case "friend.php searchAddUser": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                String search = p.getOrDefault("searchUser", "").trim();
                List<Object> l = new ArrayList<>();
                for (User o : users.values()) {
                    if (o == u || !(matches(o.nickName, search) || matches(o.email, search))) continue;
                    Map<String, Object> m = userJson(o);
                    m.put("friendStatus", friendStatus(u, o));
                    l.add(m);
                }
                return ok("users", page(l, p));
            }
            case "friend.php requestAdd": {
                User u = byToken(p.get("token")), f = users.get(p.get("friendId"));
                if (u == null) return err("Please log in");
                if (f == null || f == u) return err("Unknown user");
                if (u.friends.contains(f.id)) return err("You are friends already");
                if (!f.requestsFrom.add(u.id)) return err("The request was sent already");
                return ok("result", "Request sent");
            }
            case "friend.php requestAddAccept": {
                User u = byToken(p.get("token")), f = users.get(p.get("friendId"));
                if (u == null) return err("Please log in");
                if (f == null || !u.requestsFrom.remove(f.id)) return err("No friend request from this user");
                u.friends.add(f.id);
                f.friends.add(u.id);
                f.requestsFrom.remove(u.id);
                return ok("result", "You are friends now");
            }
            case "friend.php addFriendPhone": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                String phones = p.getOrDefault("Phones", "");
                Object contacts;
                try {
                    contacts = phones.isEmpty() ? new HashMap<String, Object>() : Json.parse(phones);
                } catch (IllegalArgumentException e) {
                    return err("Bad contact list");
                }
                if (!(contacts instanceof Map)) return err("Bad contact list");
                List<Object> userArr = new ArrayList<>(), rest = new ArrayList<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) contacts).entrySet()) {
                    String phone = String.valueOf(e.getValue()).replace(" ", "").replace("-", "");
                    User found = null;
                    for (User o : users.values()) {
                        if (o != u && !o.phone.isEmpty() && o.phone.replace(" ", "").replace("-", "").equals(phone)) found = o;
                    }
                    if (found != null) {
                        userArr.add(map("id", found.id, "name", found.nickName, "phone", phone,
                                "friendStatus", friendStatus(u, found), "portraitUrl", found.portraitUrl));
                    } else {
                        rest.add(map("nickName", String.valueOf(e.getKey()), "phone", phone));
                    }
                }
                return ok("userArr", userArr, "Phones", rest);
            }

            case "challenge.php createChallenge": {
                User u = byToken(p.get("token"));
                String type = p.getOrDefault("challengeType", ""), begin = p.getOrDefault("beginTime", "");
                if (u == null) return err("Please log in");
                if (!TYPES.contains(type)) return err("Unknown challenge type");
                if (!begin.equals("now") && !begin.equals("tomorrow")) return err("Unknown begin time");
                long start = begin.equals("now") ? now()
                        : LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                Challenge c = new Challenge(String.valueOf(nextChallenge++), type, start,
                        start + (type.startsWith("weekly") ? 7 * DAY : DAY));
                challenges.put(c.id, c);
                c.participants.add(u.id);
                for (String id : p.getOrDefault("uid", "").replace("[", "").replace("]", "").split(",")) {
                    User f = users.get(id.trim());
                    if (f != null && !c.participants.contains(f.id)) invite(c, u, f);
                }
                return ok("challengeId", c.id, "message", "Challenge created");
            }
            case "challenge.php addChallenge": {
                User u = byToken(p.get("token")), f = users.get(p.getOrDefault("uid", "").trim());
                Challenge c = challenges.get(p.get("cid"));
                if (u == null) return err("Please log in");
                if (c == null || f == null) return err("Unknown challenge or user");
                if (surplusTime(c) == 0) return err("The challenge has ended");
                if (c.participants.contains(f.id)) { // the app compares this error's text
                    return err(map("message", "The user is already in challenge,add failed!"));
                }
                invite(c, u, f);
                return ok("result", "Invited");
            }
            case "challenge.php addChallengeShow": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                List<Object> l = new ArrayList<>();
                for (String[] inv : u.invitations) {
                    l.add(map("id", inv[0], "challengeType", challenges.get(inv[0]).type,
                            "nickName", users.get(inv[1]).nickName));
                }
                return ok("userArrs", page(l, p));
            }
            case "challenge.php allChallenge": {
                User u = users.get(p.get("uid"));
                if (u == null) return err("Unknown user");
                List<Object> l = new ArrayList<>();
                for (Challenge c : challenges.values()) {
                    if (!c.participants.contains(u.id)) continue;
                    List<Object> names = new ArrayList<>();
                    for (String id : c.participants) names.add(users.get(id).nickName);
                    l.add(0, map("userNameArr", names, "id", c.id, "challengeType", c.type,
                            "count", String.valueOf(c.participants.size()), "endTime", String.valueOf(c.end),
                            "surplusTime", String.valueOf(surplusTime(c)),
                            "championNickName", winner(c) == null ? "null" : winner(c).nickName));
                }
                return ok("challengeArr", page(l, p));
            }
            case "challenge.php challengeScore": {
                User u = users.get(p.get("uid"));
                Challenge c = challenges.get(p.get("cid"));
                if (u == null || c == null) return err("Unknown challenge or user");
                if (!c.participants.contains(u.id)) return err("You are not in this challenge");
                clearInvitations(u, c);
                List<Object> userArr = new ArrayList<>();
                String ranking = "", score = "";
                List<User> r = ranked(c);
                for (int i = 0; i < r.size(); i++) {
                    Double s = score(c, r.get(i));
                    String rank = String.valueOf(i + 1), text = s == null ? "0" : num(s);
                    userArr.add(map("id", r.get(i).id, "nickName", r.get(i).nickName, "ranking", rank,
                            "portraitUrl", r.get(i).portraitUrl, "score", text));
                    if (r.get(i) == u) {
                        ranking = rank;
                        score = text;
                    }
                }
                return ok("surplusTime", String.valueOf(surplusTime(c)), "ranking", ranking, "score", score,
                        "portraitUrl", u.portraitUrl, "challengeType", c.type, "userArr", userArr);
            }
            case "challenge.php outChallenge": {
                User u = byToken(p.get("token"));
                Challenge c = challenges.get(p.get("cid"));
                if (u == null) return err("Please log in");
                if (c == null || !c.participants.remove(u.id)) return err("You are not in this challenge");
                c.best.remove(u.id);
                clearInvitations(u, c);
                return ok("result", "You left the challenge");
            }
            case "challenge.php saveChallengeTime": {
                User u = byToken(p.get("token"));
                Challenge c = challenges.get(p.get("cid"));
                if (u == null) return err("Please log in");
                if (c == null || !c.participants.contains(u.id)) return err("You are not in this challenge");
                if (!c.type.startsWith("challenge")) return err("This challenge counts the uploaded mileage");
                if (surplusTime(c) <= 0) return err(surplusTime(c) == 0 ? "The challenge has ended" : "The challenge has not started");
                double s;
                try {
                    s = Double.parseDouble(p.getOrDefault("challengeScore", "").trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    return err("Bad score");
                }
                Double old = c.best.get(u.id);
                if (old == null || (c.type.equals("challenge distance") ? s < old : s > old)) c.best.put(u.id, s);
                return ok("result", "Saved");
            }
            case "challenge.php userHonor": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                return ok("nickName", u.nickName,
                        "countTime", String.valueOf(wins(u, "challenge time")),
                        "countDistance", String.valueOf(wins(u, "challenge distance")),
                        "countDailyDistance", String.valueOf(wins(u, "daily distance")),
                        "countDailySpeed", String.valueOf(wins(u, "daily speed")),
                        "countWeeklyDistance", String.valueOf(wins(u, "weekly distance")),
                        "countWeeklySpeed", String.valueOf(wins(u, "weekly speed")),
                        "totalMileage", num(totalMileage(u, 0, Long.MAX_VALUE)),
                        "topSpeed", num(topSpeed(u, 0, Long.MAX_VALUE)),
                        "birthday", u.birthday, "portraitUrl", u.portraitUrl);
            }
            case "challenge.php updateActivityInfo": {
                User u = byToken(p.get("token"));
                if (u == null) return err("Please log in");
                List<double[]> add = new ArrayList<>();
                try {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(p.getOrDefault("mileageArr", ""))).entrySet()) {
                        Map<?, ?> m = (Map<?, ?>) e.getValue();
                        add.add(new double[]{Long.parseLong((String) e.getKey()),
                                (Double) m.get("topSpeed"), (Double) m.get("distance")});
                    }
                } catch (RuntimeException e) {
                    return err("Bad mileageArr");
                }
                u.mileage.addAll(add);
                String car = p.getOrDefault("carNumber", "").trim();
                if (!car.isEmpty()) u.carNumber = car;
                return ok("result", "Saved");
            }

            case "activityRoute.php save": {
                User u = byToken(p.get("token"));
                if (u == null) return err("Please log in");
                Object location;
                try {
                    location = Json.parse(p.getOrDefault("location", ""));
                } catch (IllegalArgumentException e) {
                    return err("Bad location");
                }
                if (!(location instanceof List)) return err("Bad location");
                Map<String, Object> ride = new LinkedHashMap<>();
                for (String k : new String[]{"distance", "time", "timeLong", "topSpeed"}) {
                    ride.put(k, p.getOrDefault(k, ""));
                }
                ride.put("location", location);
                u.rides.add(ride);
                return ok("result", "Saved");
            }
            case "activityRoute.php get": {
                User u = users.get(p.get("id"));
                if (u == null) return err("Unknown user");
                List<Map<String, Object>> l = new ArrayList<>(u.rides);
                Collections.reverse(l);
                return ok("activity", page(l, p));
            }
        }
        return err("Unknown method " + method);
    }

    /** Stores an upload.php portrait for the user of {@code token}; it is served at the portraitUrl. */
    public synchronized Map<String, Object> upload(String token, String fileName, byte[] data) {
        User u = byToken(token);
        if (u == null) return err("Please log in");
        if (data == null || data.length == 0) return err("No file");
        u.portraitUrl = "upload/" + u.id + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
        images.put(u.portraitUrl, data);
        return ok("portraitUrl", u.portraitUrl);
    }

    public synchronized byte[] image(String path) {
        return images.get(path);
    }
}
