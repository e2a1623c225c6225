-- Example table for the database agents: a URL, a number, a string and a date attribute, a
-- language and an ignore flag.
CREATE TABLE DOCS (URL VARCHAR(200), PRICE NUMERIC(10,2), TITLE VARCHAR(100), PUBLISHED DATE,
                   LANG VARCHAR(10), IGNORE_FLAG INT);
INSERT INTO DOCS VALUES ('http://docs.example/guide.html', 56, 'Crawler Guide', DATE '2026-03-02', 'en', 0);
INSERT INTO DOCS VALUES ('http://docs.example/notes.html', 12.50, 'Release Notes', DATE '2026-05-20', NULL, NULL);
INSERT INTO DOCS VALUES ('http://docs.example/old.html', 3, 'Retired Page', DATE '2019-11-11', 'de', 1);
