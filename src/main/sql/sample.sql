-- Sample rows for the sample database. Run after schema.sql with user "" (schema APP).
-- All titles, people and texts are invented sample data.
-- Ids are generated, so rows are linked through sub-selects on imdbkey, title and type.

-- Three plain movies (type 0), skipped by bulk IMDb lookups
INSERT INTO movies (type, title, yearmade, duration, ondvd, previouslyviewed, rating, imdburl, filetype, imdbkey, addedon,
    personalrating, classification, director, writer, onloanto, comment, skiplookup)
VALUES (0, 'Harbour of Paper Boats', 2004, '104 min', '1', '1', '7.2', '', 'DVD', 'tt9999901', DATE('2024-01-15'),
    '8', 'PG', 'Anneke Holloway', 'Ruben Castellane', NULL,
    'A retired ferry pilot teaches the children of a fishing town to build paper boats for the summer regatta.', '1');
INSERT INTO movies (type, title, yearmade, duration, ondvd, previouslyviewed, rating, imdburl, filetype, imdbkey, addedon,
    personalrating, classification, director, writer, onloanto, comment, skiplookup)
VALUES (0, 'The Clockmaker''s Quiet Winter', 1998, '96 min', '1', '0', '6.8', '', 'DVD', 'tt9999902', DATE('2024-01-15'),
    '7', 'PG', 'Lionel Farrow', 'Lionel Farrow', 'Neighbour',
    'Snowed in for a winter, an old clockmaker and his lodger repair every clock in the village.', '1');
INSERT INTO movies (type, title, yearmade, duration, ondvd, previouslyviewed, rating, imdburl, filetype, imdbkey, addedon,
    personalrating, classification, director, writer, onloanto, comment, skiplookup)
VALUES (0, 'Seven Lanterns Over Brindlemoor', 2011, '118 min', '0', '0', NULL, '', 'Blu-ray', 'tt9999903', DATE('2024-02-03'),
    NULL, 'PG-13', 'Sofia Menders', NULL, NULL,
    'Seven travellers cross a moor at night, guided only by the lanterns they carry.', '1');

-- One series (type 1) with two episodes (type 2) of season 1
INSERT INTO movies (type, title, yearmade, season, ondvd, imdburl, filetype, addedon, comment, skiplookup)
VALUES (1, 'Tales from Marrowfield Station', 2015, 1, '1', '', 'DVD', DATE('2024-02-10'),
    'The staff of a small railway station and the passengers who pass through it.', '1');
INSERT INTO movies (type, seriesid, title, episode, episodenumber, season, yearmade, ondvd, imdburl, filetype, addedon, skiplookup)
SELECT 2, id, title, 'The Night Train', 1, 1, 2015, '1', '', 'DVD', DATE('2024-02-10'), '1'
FROM movies WHERE type = 1 AND title = 'Tales from Marrowfield Station';
INSERT INTO movies (type, seriesid, title, episode, episodenumber, season, yearmade, ondvd, imdburl, filetype, addedon, skiplookup)
SELECT 2, id, title, 'Lost Luggage', 2, 1, 2015, '1', '', 'DVD', DATE('2024-02-10'), '1'
FROM movies WHERE type = 1 AND title = 'Tales from Marrowfield Station';

-- One split parent (type 3) with two children (type 4)
INSERT INTO movies (type, title, yearmade, ondvd, imdburl, filetype, addedon, comment, skiplookup)
VALUES (3, 'Journey Across the Velt', 2009, '1', '', 'DVD', DATE('2024-03-01'),
    'A long expedition film spread over two discs.', '1');
INSERT INTO movies (type, parentid, childsequence, title, disknumber, yearmade, ondvd, imdburl, filetype, addedon, skiplookup)
SELECT 4, id, 1, title, 1, 2009, '1', '', 'DVD', DATE('2024-03-01'), '1'
FROM movies WHERE type = 3 AND title = 'Journey Across the Velt';
INSERT INTO movies (type, parentid, childsequence, title, disknumber, yearmade, ondvd, imdburl, filetype, addedon, skiplookup)
SELECT 4, id, 2, title, 2, 2009, '1', '', 'DVD', DATE('2024-03-01'), '1'
FROM movies WHERE type = 3 AND title = 'Journey Across the Velt';

-- Genres
INSERT INTO genre (name) VALUES ('Action');
INSERT INTO genre (name) VALUES ('Comedy');
INSERT INTO genre (name) VALUES ('Drama');

INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.imdbkey = 'tt9999901' AND g.name = 'Drama';
INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.imdbkey = 'tt9999902' AND g.name = 'Comedy';
INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.imdbkey = 'tt9999902' AND g.name = 'Drama';
INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.imdbkey = 'tt9999903' AND g.name = 'Action';
INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.type = 1 AND m.title = 'Tales from Marrowfield Station' AND g.name = 'Comedy';
INSERT INTO moviegenre (movieid, genreid)
SELECT m.id, g.id FROM movies m, genre g WHERE m.type = 3 AND m.title = 'Journey Across the Velt' AND g.name = 'Action';

-- Actors and cast (Mara Ellwood appears in two movies)
INSERT INTO actors (name, imdbkey) VALUES ('Mara Ellwood', 'nm9999901');
INSERT INTO actors (name, imdbkey) VALUES ('Tobias Renn', 'nm9999902');
INSERT INTO actors (name, imdbkey) VALUES ('Ilse Varga', 'nm9999903');

INSERT INTO moviecast (movieid, actorid, sequence, part)
SELECT m.id, a.id, 1, 'Edith Hale' FROM movies m, actors a WHERE m.imdbkey = 'tt9999901' AND a.imdbkey = 'nm9999901';
INSERT INTO moviecast (movieid, actorid, sequence, part)
SELECT m.id, a.id, 2, 'Captain Orm' FROM movies m, actors a WHERE m.imdbkey = 'tt9999901' AND a.imdbkey = 'nm9999902';
INSERT INTO moviecast (movieid, actorid, sequence, part)
SELECT m.id, a.id, 1, 'Lottie Brandt' FROM movies m, actors a WHERE m.imdbkey = 'tt9999902' AND a.imdbkey = 'nm9999901';
INSERT INTO moviecast (movieid, actorid, sequence, part)
SELECT m.id, a.id, 2, 'Madame Sorel' FROM movies m, actors a WHERE m.imdbkey = 'tt9999902' AND a.imdbkey = 'nm9999903';
INSERT INTO moviecast (movieid, actorid, sequence, part)
SELECT m.id, a.id, 1, 'Station Master Quill' FROM movies m, actors a
WHERE m.type = 1 AND m.title = 'Tales from Marrowfield Station' AND a.imdbkey = 'nm9999902';

-- One box set holding two of the plain movies
INSERT INTO boxsets (title, yearmade, addedon, description, personalrating, onloanto)
VALUES ('Quiet Stories Collection', 2012, DATE('2024-03-05'), 'Two gentle small-town stories in one box.', '8', NULL);
INSERT INTO boxsetmovie (boxsetid, movieid)
SELECT b.id, m.id FROM boxsets b, movies m WHERE b.title = 'Quiet Stories Collection' AND m.imdbkey = 'tt9999901';
INSERT INTO boxsetmovie (boxsetid, movieid)
SELECT b.id, m.id FROM boxsets b, movies m WHERE b.title = 'Quiet Stories Collection' AND m.imdbkey = 'tt9999902';

-- One small poster (a 40x60 GIF) for the first movie: type 0, sequence 0, default for screen and HTML
INSERT INTO movieimage (id, sequence, type, imageurl, viewdefault, htmldefault, image)
SELECT id, 0, 0, '', '1', '1', CAST(X'47494638396128003C00F000001E325ADCBE782C0000000028003C0040025A848FA9CBED0FA39C2CD88BB3BE74FB4F85E24896E689A6CFC7665D0BBF30ABD6F68DE7FACEAB732BFB6D8242D7A4E821222DBDA6F3098D4AA7D4AAF58ACDF6961AE5D28B0417C542F2CF3C43C78E5C8C1AA88DCBE7F4BA9D5A00003B' AS BLOB)
FROM movies WHERE imdbkey = 'tt9999901';
