/*
 * Holds exactly two named rules, rule_1 and rule_2, rather than a list; each Rule is a text with a
 * list of image URLs.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** activity/rules's answer: the two rules of the treasure hunt, each a text with images. */
public class RuleBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Rule rule_1;
        private Rule rule_2;

        public Rule getRule_1() {
            return rule_1;
        }

        public Rule getRule_2() {
            return rule_2;
        }

        public static class Rule {
            private String content;
            /**
             * Null, not empty, when a rule lists no images.
             */
            private List<String> image_url;

            public String getContent() {
                return content;
            }

            public List<String> getImage_url() {
                return image_url;
            }
        }
    }
}
