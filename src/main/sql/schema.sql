-- Database schema at level 4.0004 (all upgrades applied).
-- Run through the embedded driver with user "" so that every table lands in schema APP.
-- Names are unquoted, so Derby stores them upper-case.
CREATE TABLE movies (
    id               INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),  -- column 1
    type             INTEGER DEFAULT 0,      -- 0 movie, 1 series, 2 episode, 3 split parent, 4 split child
    seriesid         INTEGER DEFAULT 0,      -- episode -> series id
    parentid         INTEGER DEFAULT 0,      -- split child -> parent id
    childsequence    INTEGER DEFAULT 0,
    title            VARCHAR(200),
    episode          VARCHAR(100),
    episodenumber    INTEGER DEFAULT 0,
    yearmade         INTEGER DEFAULT 0,      -- 0 is shown as ""
    season           INTEGER DEFAULT 0,
    disknumber       INTEGER DEFAULT 0,
    duration         VARCHAR(80),
    location         VARCHAR(300),
    ondvd            CHAR(1) NOT NULL DEFAULT '0',
    previouslyviewed CHAR(1) DEFAULT '0',
    rating           VARCHAR(20),
    imdburl          VARCHAR(200),           -- always written as ""
    filetype         VARCHAR(50),            -- "DVD", "Blu-ray" or a file extension
    moviecast        VARCHAR(4000),          -- legacy text column, read and written, never set
    imdbkey          VARCHAR(10),
    addedon          DATE,
    personalrating   VARCHAR(40),
    classification   VARCHAR(500),
    director         VARCHAR(80),
    writer           VARCHAR(200),
    userdefined1     VARCHAR(500),
    onloanto         VARCHAR(80),
    comment          VARCHAR(3000),          -- holds Movie.plot
    release316       CHAR(1),                -- upgrade marker only
    trailerurl       VARCHAR(200),
    skiplookup       CHAR(1) DEFAULT '0',
    CONSTRAINT movies_pk PRIMARY KEY (id)
);
CREATE INDEX movies_title_ix   ON movies (title);
CREATE INDEX movies_series_ix  ON movies (seriesid);
CREATE INDEX movies_parent_ix  ON movies (parentid);
CREATE INDEX movies_imdbkey_ix ON movies (imdbkey);

CREATE TABLE genre (
    id    INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
    name  VARCHAR(40) NOT NULL,              -- Movie.getGenre() calls getName().replaceAll
    CONSTRAINT genre_pk PRIMARY KEY (id)
);

CREATE TABLE moviegenre (
    movieid  INTEGER NOT NULL,
    genreid  INTEGER NOT NULL,
    CONSTRAINT moviegenre_pk PRIMARY KEY (movieid, genreid)
);
CREATE INDEX moviegenre_genre_ix ON moviegenre (genreid);

CREATE TABLE actors (
    id       INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),  -- column 1
    name     VARCHAR(200) NOT NULL,
    imdbkey  VARCHAR(20),
    CONSTRAINT actors_pk PRIMARY KEY (id)
);
CREATE INDEX actors_name_ix    ON actors (name);
CREATE INDEX actors_imdbkey_ix ON actors (imdbkey);

CREATE TABLE moviecast (
    movieid   INTEGER NOT NULL,
    actorid   INTEGER NOT NULL,
    sequence  INTEGER DEFAULT 0,                  -- billing order
    part      VARCHAR(200) NOT NULL DEFAULT '',   -- character name; trimmed by the code
    CONSTRAINT moviecast_pk PRIMARY KEY (movieid, actorid)
);
CREATE INDEX moviecast_actor_ix ON moviecast (actorid);

CREATE TABLE movieimage (        -- (type 0, sequence 0) poster; (type 2, sequence 1/2) user images
    id           INTEGER NOT NULL,
    sequence     INTEGER NOT NULL,
    type         INTEGER NOT NULL,
    imageurl     VARCHAR(200),
    viewdefault  CHAR(1) NOT NULL DEFAULT '0',
    htmldefault  CHAR(1) NOT NULL DEFAULT '0',
    image        BLOB(2M),
    CONSTRAINT movieimage_pk PRIMARY KEY (id, type, sequence)
);

CREATE TABLE actorimage (        -- (type 1, sequence 0) picture; (type 3, sequence 1/2) user images
    id           INTEGER NOT NULL,
    sequence     INTEGER NOT NULL,
    type         INTEGER NOT NULL,
    imageurl     VARCHAR(200),
    viewdefault  CHAR(1) NOT NULL DEFAULT '0',
    htmldefault  CHAR(1) NOT NULL DEFAULT '0',
    image        BLOB(2M),
    CONSTRAINT actorimage_pk PRIMARY KEY (id, type, sequence)
);

CREATE TABLE boxsets (
    id              INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),  -- column 1
    title           VARCHAR(200),
    yearmade        INTEGER DEFAULT 0,
    addedon         DATE,
    description     VARCHAR(1200),
    personalrating  VARCHAR(40),
    onloanto        VARCHAR(80),
    CONSTRAINT boxsets_pk PRIMARY KEY (id)
);

CREATE TABLE boxsetmovie (
    boxsetid  INTEGER NOT NULL,
    movieid   INTEGER NOT NULL,
    CONSTRAINT boxsetmovie_pk PRIMARY KEY (boxsetid, movieid)
);
CREATE INDEX boxsetmovie_movie_ix ON boxsetmovie (movieid);

CREATE TABLE boxsetimage (       -- same slots as movieimage
    id           INTEGER NOT NULL,
    sequence     INTEGER NOT NULL,
    type         INTEGER NOT NULL,
    imageurl     VARCHAR(200),
    viewdefault  CHAR(1) NOT NULL DEFAULT '0',
    htmldefault  CHAR(1) NOT NULL DEFAULT '0',
    image        BLOB(2M),
    CONSTRAINT boxsetimage_pk PRIMARY KEY (id, type, sequence)
);

CREATE TABLE dbversion (
    version   DOUBLE,
    REG_K101  VARCHAR(30)            -- licence date copy; NULL in both shipped databases
);
INSERT INTO dbversion (version) VALUES (4.0004);
