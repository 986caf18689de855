package server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's API server data: the shape of stubs/server/resources/server/seed.json,
 * read with Gson. Users are changed in place by the server (register, password reset).
 */
public class Seed {
    public List<Named> styles, spaces, cities;
    public List<Sort> sorts;
    public JsonArray filters;
    public Map<String, String> sizes, budgets, kinds, notices;
    public List<Company> companies;
    public List<Work> works;
    public List<Pic> pictures;
    public List<Category> categories;
    public List<Article> articles;
    public List<Topic> topics;
    public List<Welcome> welcome;
    public List<String> hot_keywords, keyword_tips;
    public List<ShortUrl> short_urls;
    public List<User> users;
    public List<SeedComment> comments;
    public List<Push> pushes;
    public List<PushTopic> push_topics;
    public PersonTopic person_topic;
    public Update update;

    public static class Named { public int id; public String name; }
    public static class Sort { public String value, name; }
    public static class Person { public String h_name, d_name, color; }
    public static class Company {
        public int id, region_id, found_time, is_open, advisories;
        public String simple_name, name, region_cn, section_cn, color, tel, cost, address, facebook, comp_size,
                service_area_cn, service_item_cn, concept_remark;
        public List<Person> honors = new ArrayList<>(), designers = new ArrayList<>();
    }
    public static class Work {
        public int id, company_id, style, size, budget, kind, views, is_new, article_id;
        public String name, create_time;
    }
    public static class Pic {
        public int id, work_id, space, views;
        public String color, alt, tags;
    }
    public static class Category { public int id; public String name; public List<String> label; }
    public static class Article {
        public int id, cate_id, views, company_id, is_has_video, is_hot, is_new, favorites, collects;
        public String title, tag, label, color, publish_time, type, body;
    }
    public static class Topic {
        public int id;
        public String title, intro, color, created_at;
        public List<Integer> articles;
    }
    public static class Welcome { public int id, jump_type, page_id; public String alt, color, jump_url; }
    public static class ShortUrl { public String hash, type, page_id; public int page_type; }
    public static class User {
        public int id;
        public String mobile, password, name, role, color, auth_type, auth_id;
        public boolean terms_agreed;
    }
    public static class SeedComment { public String comment_type, content, add_time; public int id_value, user_id; }
    public static class Push {
        public int push_id, type, page_id, work_id;
        public String type_cn, title, color, push_time, jump_url;
    }
    public static class PushTopic { public int push_id; public String topic_title, topic_intro, topic_end; public List<Integer> works; }
    public static class PersonTopic { public String title; public List<Integer> imgs; }
    public static class Update {
        public boolean is_upgrade, is_force_upgrade;
        public String version, title, content;
        public int version_code;
    }
}
