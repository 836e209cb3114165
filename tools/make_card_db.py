#!/usr/bin/env python3
"""Builds the bundled card database, src/main/assets/data/mtg_doctor_db.jpg, from stubs/cards.tsv.

The asset is a zip holding one SQLite file with the tables MTGLocalDatabaseHelper reads (cards,
sets, set_has_card) at user_version 18; names and rules text use the helper's encoding (' as @,
" as _).  Run from the project folder: python3 tools/make_card_db.py
"""
import os
import sqlite3
import tempfile
import zipfile

SETS = [("Magic 2012", "M12", "2011-07-15"), ("Magic 2013", "M13", "2012-07-13"),
        ("Mirrodin Besieged", "MBS", "2011-02-04"), ("Innistrad", "ISD", "2011-09-30"),
        ("Dark Ascension", "DKA", "2012-02-03"), ("Return to Ravnica", "RTR", "2012-10-05")]


def encode(text):
    return text.replace("'", "@").replace('"', "_")


def main():
    cards = [line.rstrip("\n").split("\t") for line in open("stubs/cards.tsv", encoding="utf-8")
             if line.strip() and not line.startswith("#")]
    path = os.path.join(tempfile.mkdtemp(), "mtg_doctor_db.db")
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE cards (_id INTEGER PRIMARY KEY, cardName TEXT, cardRarity TEXT, mana TEXT,
            cardTypePrinted TEXT, cardPower INTEGER, cardToughness INTEGER, cardRulesPrinted TEXT,
            cardFlavorText TEXT, convertedManaCost INTEGER, artistName TEXT);
        CREATE TABLE sets (set_name TEXT, set_short_name TEXT, num_of_cards INTEGER, date TEXT);
        CREATE TABLE set_has_card (set_short_name TEXT, cardMultiverseID INTEGER);
        PRAGMA user_version = 18;
    """)
    short = {name: code for name, code, _ in SETS}
    for name, code, date in SETS:
        count = sum(1 for card in cards if card[8] == name)
        db.execute("INSERT INTO sets VALUES (?, ?, ?, ?)", (name, code, count, date))
    for (cid, name, mana, cmc, ctype, power, tough, rarity, cset, artist, _other, text) in cards:
        db.execute("INSERT INTO cards VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (int(cid), encode(name), rarity, mana, ctype, int(power) if power else None,
                    int(tough) if tough else None, encode(text), "", int(cmc), artist))
        db.execute("INSERT INTO set_has_card VALUES (?, ?)", (short[cset], int(cid)))
    db.commit()
    db.close()
    with zipfile.ZipFile("src/main/assets/data/mtg_doctor_db.jpg", "w", zipfile.ZIP_DEFLATED) as out:
        out.write(path, "mtg_doctor_db.db")


if __name__ == "__main__":
    main()
