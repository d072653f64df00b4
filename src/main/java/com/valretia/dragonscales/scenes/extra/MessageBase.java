/*
 * Stores the game's on-screen text in a static table keyed by integer id, and a second static
 * table that maps the ids 400 to 417 onto the indices 0 to 17. A static initialiser fills both
 * tables when the class is first initialised, so the data is ready before any caller can reach
 * getMessage. getMessage looks an id up and returns either the stored string or the marker
 * "<NO-ID>". Many strings hold libGDX font colour markup such as [#A52A2A]...[] and Formatter
 * specifiers such as %d and %s, so other code must format them and draw them with markup enabled.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.utils.ArrayMap;

/**
 * Every member is static, so all callers share one copy of each table. idToIndex is public and
 * mutable, so any class can change it after it is loaded.
 */
public class MessageBase {

    // Messages:
    static final ArrayMap<Integer, String> messages = new ArrayMap<Integer, String>();

    // id to index:
    public static final ArrayMap<Integer, Integer> idToIndex = new ArrayMap<Integer, Integer>();

    static {

        // Ids are sparse. Some ids, such as 9 to 11 or 16 to 25, are never put, so getMessage(10)
        // falls through to "<NO-ID>" while getMessage(30) returns "LEVEL". ArrayMap.put replaces
        // the value when a key is already present, so reusing an id below would silently overwrite
        // the earlier text.
        messages.put(0, "DragonScales 3: Eternal Prophecy of Darkness");

        // Tutorial:

        messages.put(1, "Welcome to the tutorials! In DragonScales you'll have to place scales on " +
                "[#A52A2A]contiguous cells[] to form [#A52A2A]combinations of scales having the same color.[]  Some " +
                "cells of the above board are numbered to help you to get familiar with the game. Close this message " +
                "and [#A52A2A]try clicking such cells in order![]");
        // In the libGDX BitmapFont markup used by id 1, [#A52A2A] pushes a hex colour and the
        // empty [] pops back to the previous colour. Every opening tag therefore needs its own
        // closing [] or the colour leaks into the rest of the text. These tags are parsed only
        // when the font has markup enabled. Otherwise they are printed as literal characters.
        messages.put(2, "Great! You're already in the second tutorial! Sometimes a single play will allow you to form " +
                "several combinations at once. Try it!");
        // The run of trailing newlines adds empty lines after "as follows:", so the text ends with
        // blank space at the spot its own words point to. Removing them would close that gap.
        messages.put(3, "This is the last tutorial! I'm sure you don't need number guides anymore. Just a nice tip: " +
                "after you place a scale on the board, [#A52A2A]you might undo your play by clicking on it.[] " +
                "However, it only works if such scale is being highlighted as follows: \n\n\n\n\n");
        // Here the blank lines sit in the middle of the text, between the coloured phrase and the
        // next sentence. The same pattern repeats in ids 5 to 8 and 34.
        messages.put(4, "This level contains a [#A52A2A]new kind of scale:[] \n\n\n\nUse your regular DragonScales to " +
                "combine and capture these special scales. Close this message and [#A52A2A]practice by placing your " +
                "first scales in the numbered cells.[]");
        messages.put(5, "The above board has several cells with a [#A52A2A]Rune Stamp[]:\n\n\n\n\n" +
                "You have to clear such stamps by forming combinations on their cells.");
        messages.put(6, "Great! This board has a [#A52A2A]Bag of Coins![] \n\n\n\n\nTo take this bag you have to " +
                "form a combination which includes the cell with the bag. Piece of cake!");
        messages.put(7, "That's a [#A52A2A]Switch[] to displace some cells of the board: \n\n\n\n\n" +
                "Form a combination including the switch to activate it and [#A52A2A]reach to " +
                "previously inaccessible areas of the board![]");
        messages.put(8, "Bombs! A [#A52A2A]bomb[] will be able to break the [#A52A2A]stone blocks[] on the board. " +
                "\n\n\n\n\nTo explode a bomb you'll have to form a combination including the cell with the bomb!");

        // A format pattern with one string slot. Formatting it with "3" gives "x 3".
        messages.put(12, "x %s");
        // [BLACK] is a named libGDX colour rather than a hex code. Each [] pops one level, so this
        // text switches black, then brown, then back to black, with three pops matching three
        // pushes.
        messages.put(13, "[BLACK]A sinister breeze passes through the dessert where hundreds of royal mages have " +
                "recently been killed. [][#A52A2A]Are these killings related to a rumored ritual to resurrect Specktr, " +
                "the ultimate evil? [][BLACK]Use your mind power to tear up the veil of darkness![]");
        messages.put(14, "[BLACK]This is the classic, relaxed play mode of DragonScales. No bosses, no pressure, just a " +
                "simple play mode with progressive difficulty. Better yet, play as much as you want:[] " +
                "[#A52A2A]new boards are created every time you play.[]");

        // The first [] closes the brown phrase before [BLACK] opens, and the final [] closes the
        // black run. The two pushes and two pops balance.
        messages.put(15, "[#A52A2A]A new and fun play mode![] [BLACK]This mode conserves the essence of traditional " +
                "DragonScales, but now the tiles will fall down, stacking at the bottom of the board![]");
        messages.put(26, "Combine 4 or more DragonScales");
        // Ids 27, 28, 29, 33 and 42 are yes/no confirmation texts. Each ends with a question, so
        // the caller supplies the answer controls.
        messages.put(27, "Are you sure you want to exit? You will lose all of this level's achievements.");
        messages.put(28, "You're about to reset this board. You will lose all of this level's achievements. " +
                "Are you sure?");
        messages.put(29, "Board locked! You cannot place scales on the board. It seems you'll have to reset this " +
                "level. Do you want to reset now?");
        // Short uppercase labels. They carry no markup or format slots, so they can be drawn as
        // they are.
        messages.put(30, "LEVEL");
        messages.put(31, "SCORE");
        messages.put(32, "SESSION");
        messages.put(33, "You're about to leave this board and go to the Level Selection scene. You will lose all of " +
                "this level's achievements. Are you sure?");
        messages.put(34, "This board contains some [#A52A2A]Restricted Cells,[] such as: \n\n\n\n\n" +
                "These restricted cells only accept scales having its same color.");
        messages.put(35, "TUTORIAL");
        messages.put(36, "For this tutorial's sake please click the numbered cells in order.");
        messages.put(37, "You don't need to click the scales. Instead, click the board directly to place scales there.");
        messages.put(38, "For this tutorial's sake, please cancel such red scale by clicking on it!");
        messages.put(39, "Well done! Now you know how to cancel your scales! Go on and [#A52A2A]collect 15 scales[] " +
                "to complete this level! Good luck!");
        messages.put(40, "Select a level to play");
        messages.put(41, "Locked. You have to finish the previous level.");
        messages.put(42, "Are you sure you want to exit? You will lose all of this minigame's achievements.");

        // Id 44 poses a question, and ids 45 and 46 are the two answer texts, kept as separate
        // entries so each can be shown on its own.
        messages.put(44, "Do you want to play the tutorial levels?");
        messages.put(45, "Yes. I'm ready to learn the basics and take the first step toward absolute mastery of " +
                "DragonScales!");
        messages.put(46, "No. I've already played DragonScales 1 & 2. Lilith Darksage trembles on hearing my name!");

        messages.put(69, "Sorry!");
        messages.put(71, "Congratulations");

        // DragonScales 3: Bosses:
        messages.put(73, "Cave Spawn");
        // Ids 73 to 78 hold only character names, with no markup, so they can be shown on their
        // own or inserted into other text.
        messages.put(74, "Specktr");
        messages.put(75, "Odd Villagers");
        messages.put(76, "Lady Siniestra");
        messages.put(77, "Xeroz");
        messages.put(78, "Archmage Cedric");

        // The %s slot takes a string. When the result is drawn with markup enabled, a "[" inside
        // the inserted text would be read as a tag unless it is written as "[[".
        messages.put(79, "Beware, travelers! These are dangerous times! Do you know what happened to a caravan of " +
                "mages a few days ago? They were all slaughtered by an evil spirit! We saw it all from that cliff! And " +
                "the monster might still be lurking somewhere!");
        messages.put(80, "A mage? How's that possible? [#FF692E]The Archmage Cedric[] said that all of the mages in " +
                "the ruined caravan had been killed off by his summoning spell...");
        messages.put(81, "A human and a weak dragon. You lack the power to survive my summoning spell! How were you " +
                "able to survive my attack to the caravan?");
        messages.put(82, "All living creatures have traces of shadows within them. Ruling over such shadows takes a " +
                "great deal of patience, persistence and hard work. Don't ever give up!");
        messages.put(83, "You won't interfere, insolent mage! [#FF692E]The Archmage Cedric[] is about to complete " +
                "the resurrection ritual dictated by the prophecy. You're doomed! [#FF692E]Lord Specktr[] will grant " +
                "us immortality!");

        // Ids 102 to 105 cover different cases of one offer. Only 102 and 103 contain a number
        // slot.
        messages.put(84, "Hundreds of wanted posters are being distributed right now... Hahaha, this is a wonderful " +
                "strategy! I'm so clever!");
        // The trailing space means text appended directly, such as "4", reads "Combos x 4".
        messages.put(85, "The monster, the monster! Oh, powerful mage, the monster is attacking our families! " +
                "Please help us!");
        messages.put(86, "We saw your Wanted poster! 1000000 coins! We'll be rich! It's easy, we only have to kill you!");
        messages.put(87, "Our plans are crumbling miserably. Why did you trust those dumb villagers? I want the " +
                "corpse of that human mage! Human insolence will be punished with death!");

        messages.put(88, "Incompetent villagers! Now I'll have to stain my beautiful hands with the dirty blood of this " +
                "impertinent mage!");
        messages.put(89, "[#FF692E]Lord Specktr,[] everything is going according to your prophecy. The dragon is " +
                "coming, and he brings along a human mage. Exactly what you foresaw.");
        messages.put(90, "What does life mean for these pesky creatures? It's just an excuse to sin... I'll have to " +
                "purify them.");

        messages.put(91, "The dragon is allowed to pass... [#FF692E]Lord Specktr[] is waiting for him. But you, %s, " +
                "you will be defeated very soon! Get ready!");
        messages.put(92, "Click anywhere to continue");
        messages.put(93, "[#FF692E]Xeroz,[] I've been eagerly waiting for you. Will you embrace the shadows again? " +
                "I see... you will dare to defy my prophecy. You're already dead.");
        messages.put(94, "Who are you? A disciple of the dragon? I killed him and you'll follow your master to the " +
                "netherworld!");
        messages.put(95, "Once a powerful dragon, now just a bleak reminiscence of a distant past! My Eternal " +
                "Prophecy of Darkness will devour this sinful world!");

        messages.put(96, "You are captured and locked down in the infamous Torture Chamber. Nobody has ever left " +
                "this chamber... alive, at least.");
        messages.put(97, "The human escaped my Torture Chamber. Foolish dragon, why do you trust this human? " +
                "Humans cannot rewrite my prophecies!");
        messages.put(98, "%s... Specktr is not invincible... You can beat him... You are a clever and resolute " +
                "mage... I trust you!");
        messages.put(99, "Human! You dare to defy the Eternal Prophecy of Darkness! Your insolence is traducing my " +
                "prophecy! You'll face my wrath!");
        messages.put(100, "The worshippers of [#FF692E]Specktr[] have started the first ritual, following the words " +
                "of the prophecy... Try not to be consumed by their shadows...");
        messages.put(101, "Wonderful. The greed of my human worshippers has allowed a full resurrection of my powers. " +
                "I'm invincible!");

        // Id 143 starts with no leading space, so joining it straight after other text needs a
        // separator added by the caller.
        messages.put(102, "For %d gold coins I'll show you the solution I found out! Click me!");
        messages.put(103, "I could show you the solution, but you don't have the %d gold coins I want!");
        messages.put(104, "You already paid. If you want to watch my solution, click me and look at the board!");
        messages.put(105, "Look at the board! I'm showing you my solution!");
        messages.put(106, "Combos x ");

        messages.put(107, "[#FF692E]Specktr[] is too powerful... The dragon is... finished!");

        messages.put(120, "Discard your current scales and get the next set of scales to play. " +
                "A future closer to you!");
        messages.put(121, "Destroy some scales on the board. A magical power from the ancient dragonic warriors!");
        messages.put(122, "Destroy all the scales on the board. This power releases the madness of the " +
                "lava dragons!");
        // A bare integer pattern. Formatting 7 gives "7", the same as String.valueOf(7).
        messages.put(123, "Your opponent will not attack for a while. Great to stop ogres, dragons and evil wizards!");
        messages.put(124, "A direct hit to your opponent. A magical power used only by the most powerful warriors!");
        // Id 158 starts with a space, so the joined text reads cleanly. "Extra Score +" + 50 + " &
        // Coins +" + 10 gives "Extra Score +50 & Coins +10".
        messages.put(125, "");
        messages.put(126, "");
        messages.put(127, "");
        // Formatting 2 gives "BOSS 2". Id 161 has no slot.
        messages.put(128, "This power can be used in battles only.");
        messages.put(129, "This power can be used in battles only.");
        messages.put(130, "Cost:");

        messages.put(131, "A new challenge! These levels will require you to form [#A52A2A]combinations having 4 or " +
                "more DragonScales with the same color.[] You're already an expert at DragonScales, so you'll have " +
                "no problems handling this challenge. Good luck!");
        messages.put(132, "All these levels require [#A52A2A]placing 4 DragonScales in each play.[] Place the " +
                "scales wisely in order not to lock the board! Your combinations can have 3 or more scales.");
        messages.put(133, "Now you'll have to [#A52A2A]place 5 DragonScales in each play![] Be extremely wary not to " +
                "lock the board! Fortunately, your combinations can have 3 or more scales.");

        messages.put(134, "Not enough coins to use power");

        messages.put(137, "LOADING...");
        messages.put(138, "Bonus coins!");
        messages.put(139, "Magical Powers");

        messages.put(140, "You're about to delete user:\n\n   ");
        messages.put(141, "\n\nAre you sure?");
        messages.put(142, "Name");
        messages.put(143, "is already taken. Do you want to play as this user?");

        messages.put(144, "You're playing very well! However, some upcoming levels of DragonScales might be quite " +
                "challenging! If you ever find out that you have no cells available to play then you can press " +
                "[#A52A2A]the RESET button.[] But I'm sure you won't need it for now! Let's continue!");

        messages.put(145, "[BLACK]Please choose one of these play modes[]");

        messages.put(146, "Notice that this level requires [#A52A2A]combinations having 4 or more DragonScales with " +
                "the same color.[] But we have already played boards having this requirement, so this one will not " +
                "be a problem!");

        messages.put(147, " Bonus:             +%d");
        messages.put(148, "Part");
        messages.put(149, "%d / %d");

        // Ids 501 to 523 are not added in numeric order. Id 523 comes after 522 at the end of this
        // group.
        messages.put(501, "You've got a new Magical Power!");
        messages.put(502, "Progress: ");
        messages.put(503, "Score: ");
        messages.put(504, "Coins: ");
        messages.put(505, "Stars: ");
        messages.put(506, "Badges: ");
        messages.put(507, "You win! %d coins!");
        messages.put(508, "Sorry, wrong choice!");
        messages.put(509, "Well done! %d correct choices!");
        messages.put(510, "No correct choices");
        // Id 507 needs one integer. Formatting 120 gives "You win! 120 coins!".
        messages.put(511, "Well done! Image restored!");

        // Badges:
        messages.put(512, "A NEW BADGE!");
        messages.put(513, "Wonderful! You've set the best time record for all the levels of this world!");
        // Ids 512 to 520 are badge texts. Id 512 is the heading, and each later id holds one
        // reason for earning a badge.
        messages.put(514, "Well done! You completed the special board without using Magical Powers!");
        messages.put(515, "Congratulations! You got all the stars of this world!");
        messages.put(516, "Congratulations! That deadly monster was trying to ambush you, but he was totally " +
                "overwhelmed by your playing skills. Good. But don't let this victory go to your head, as an " +
                "exaggerated confidence might hurt the sharpness of the soul. You must not let your guard down!");
        messages.put(517, "Congratulations! What a great victory! I'm sure Lady Siniestra has put a bounty on " +
                "your head. Sadly, the hearts of these villagers were easily devoured by greed. Some people tend " +
                "to be greedy and selfish by nature. We dragons are much more noble creatures, of course!");
        messages.put(518, "Congratulations! Her great beauty was only matched by the corruption of her soul! " +
                "You don't know Specktr... he's a shameless corrupter of souls. He likes to toy with his " +
                "underlings and to mercilessly use them for self-fulfilling his own wicked prophecy of darkness!");
        messages.put(519, "Congratulations! Cedric has fallen! Now all of Specktr's underlings have been stopped " +
                "by your mental acuity. Specktr himself is waiting for you in the last level. You're a step closer " +
                "to destroying all these embodiments of shadows!");
        messages.put(520, "It has been a long journey! Throughout the game your mind was centered, forming patterns, " +
                "solving puzzles, anticipating specific colors, focused on placing scales on the board. You've " +
                "acquired absolute mastery of the game! Congratulations!");

        // Ids 521 and 513 both report time records. 521 refers to one world, and 513 covers every
        // level of a world.
        messages.put(521, "Wonderful! You've just set the best time record for this world!");
        messages.put(522, "Rank: ");
        messages.put(523, "Well done! 1 correct choice!");

        // Ids 611 onward are placed before ids 150 to 309. ArrayMap keeps insertion order, but
        // lookups compare keys, so this order changes only iteration, never what getMessage
        // returns.
        messages.put(611, "Courage, willpower, intelligence...");
        // The %s slot is followed by "! " and a line break, so the second sentence starts on a new
        // line. Formatting "Ana" gives "Congratulations, Ana! " followed by that second line.
        messages.put(612, "Congratulations, %s! \nYou are a formidable DragonScales player!");
        messages.put(613, "No! Not true! My prophecy failed to foresaw the dexterity of this human! " +
                "Not possible! I'm invincible!");
        messages.put(614, "He was so full of himself! Dark mages tend to be very boastful and conceited. " +
                "His arrogance didn't let him notice that I wasn't killed by his spell.");
        messages.put(615, "You're a brave soul! I knew you had the courage and resolve to stop the madness " +
                "surrounding that Prophecy of Darkness.");
        messages.put(616, "Your mental prowess overcame all the traps, narrow boards, puzzling arrows, " +
                "and unfair scales' colors.");
        messages.put(617, "[#FF692E]Specktr[] has been destroyed. I can't feel traces of evil anymore. " +
                "Henceforth, the magical mythology of the Gravity Kingdom will lionize your adventure!");
        messages.put(618, "YOU HAVE DEMONSTRATED YOUR PATIENCE, PERSEVERANCE AND SKILL!");
        messages.put(619, "YOU ARE A DRAGONSCALES SUPERSTAR, THE SUMMIT OF EXCELLENCE!");
        // The five slots are four integers and then one string, in that order. The final %s takes
        // text, and id 621 formatted with three integers produces exactly such a string. Passing a
        // number in a %d slot out of order throws IllegalFormatConversionException.
        messages.put(620, "Total Score: %d \nTotal Collected Coins: %d \nTotal Plays: %d " +
                "\nTotal Combinations: %d \nTotal Play Time: %s ");
        // Three integer slots. Formatting 2, 5 and 9 gives "2 hours, 5 minutes and 9 seconds",
        // with no singular forms for a value of 1.
        messages.put(621, "%d hours, %d minutes and %d seconds");
        // Four integer slots in order: stars, star total, badges, badge total. Formatting 12, 30,
        // 3 and 5 gives "Total Stars Collected: 12 (of 30)", then a line break, then "Total Badges
        // Collected: 3 (of 5)".
        messages.put(622, "Total Stars Collected: %d (of %d) \nTotal Badges Collected: %d (of %d)");
        // The %s slot takes a string, which fits the rank words stored at ids 628 to 632.
        messages.put(623, "Your Rank: %s");
        messages.put(624, "The End");
        messages.put(625, "Thanks for Playing");
        messages.put(626, "Click anywhere to return to the Main Menu");
        messages.put(627, "Copyright 2017 by Northwind Studio. All rights reserved.");

        // Ids 628 to 632 hold the five rank words as consecutive ids, so a zero-based rank index r
        // maps to id 628 + r. For example, r = 2 gives 630, "GURU".
        messages.put(628, "ROOKIE");
        messages.put(629, "MASTER");
        messages.put(630, "GURU");
        messages.put(631, "WIZARD");
        messages.put(632, "LEGEND");

        // Ids 633 to 635 are plain dialogue lines with no markup or format slots.
        messages.put(633, "We've lost... for now. That emissary from the Gravity Kingdom had superhuman powers...");
        messages.put(634, "We must think of a different strategy... perhaps attacking the Gravity Kingdom upfront!");
        messages.put(635, "Never mind. We still have to find a way out of this cloudy maze. Is it infinite? Or is " +
                "it an illusion created by that mage?");

        // Ids 637 and 156 both hold "-", so they give the same output from different ids.
        messages.put(637, "-");

        // The %s takes the name of the power that had no effect, such as the text at id 176.
        messages.put(638, "Power %s had no effect!");
        messages.put(639, "Currently the board has no scale which can be affected by this power.");

        // Powers name and description:
        messages.put(150, "Destroy 1 hexagon on the board with the Bandit Blade");
        // Ids 150, 151 and 159 describe power effects. They sit apart from the name and
        // description pairs that start at 170.
        messages.put(151, "Pick a group of Dragon Scales");

        // Ids 152 and 153 are end-of-board notices for two different failures, and id 154 is a
        // label with no slot.
        messages.put(152, "No plays left! Don't worry, just reset the board and try again!");
        messages.put(153, "Flooded! But you can do it! Press the Reset button and try again!");
        messages.put(154, "Plays for next flood");
        messages.put(155, "%d");
        messages.put(156, "-");
        messages.put(157, "Extra Score +");
        messages.put(158, " & Coins +");

        messages.put(159, "Destroy 1 hexagon and its neighbors with the Dragon's Chosen");

        // The id-to-text pairs from here to 309 keep the same put-and-overwrite rule as above, so
        // each id must stay unique.
        messages.put(160, "BOSS %d");
        messages.put(161, "FINAL BOSS");

        messages.put(170, "Prescience");
        messages.put(171, "Discard your current scales and get the next set of scales to play.");
        messages.put(172, "Improved Prescience");
        messages.put(173, "Replace your current scales by an improved set of scales.");
        messages.put(174, "Dragon's Chosen");
        messages.put(175, "Pick a scale on the board to destroy it and its surroundings.");
        messages.put(176, "Dragon Blast");
        messages.put(177, "Destroy 7 random scales on the board.");
        messages.put(178, "Bandit Blade");
        messages.put(179, "Pick a scale on the board to destroy it.");
        messages.put(180, "Berserk");
        messages.put(181, "Destroy all the scales on the board.");
        messages.put(182, "Confusion");
        messages.put(183, "Randomly change the position of all the scales on the board.");

        messages.put(184, "Record: ");
        // Some of these goal texts use uppercase words for emphasis, since they carry no colour
        // markup.
        messages.put(185, "CLEAR the board using ALL the available scales");
        messages.put(186, "Inverse Mode: COVER the board using ALL the available scales");
        messages.put(187, "You have to form combinations to break the contiguous rocks!");

        // Ids 200 to 256 are in-level hint lines. None of them contains markup or format slots, so
        // they need no formatting before display.
        messages.put(200, "You're a lucky one! The other mages are dead, but you survived that monstrous spell!");
        messages.put(201, "Magical powers require coins. Try to collect as much as you can!");
        messages.put(202, "Stars are the mark of legendary mages...");
        messages.put(203, "There's a badge placeholder at the top right. Win that badge by completing this board " +
                "without using magical powers.");
        messages.put(204, "There are other ways to win badges, but you'll have to find them out yourself.");

        messages.put(205, "I can feel an evil aura... No way! It's him! He entered the Dark Cave... We're almost " +
                "there! Hurry up!");
        messages.put(206, "Oh, you already know the Prescience magic! Good. You'll learn more magical powers " +
                "throughout your journey.");
        messages.put(207, "Easy. Just remove those 6 special scales.");
        messages.put(208, "What a sinister cave! We have to be very careful with such rocks!");
        messages.put(209, "He is still here... I see the dark trails of his evil aura. And he's not alone...");
        messages.put(210, "Beware! The cave is crumbling! We could end up crushed under those falling rocks!");
        messages.put(211, "Wow! Another badge! It was worth to visit this cave!");
        messages.put(212, "There's a hidden star over here. If you break 10 rocks you might get the chance to " +
                "capture that secret star!");

        messages.put(213, "He left... I'm not powerful enough to chase after him... But there's other enemy lurking " +
                "in the shadows...");
        messages.put(214, "Even the scales are falling down! What a mysterious cave!");
        messages.put(215, "A secret star! You'll have to form a combination including a specific tile. " +
                "Which tile is it? Mmm...");
        messages.put(216, "I know this board also has a secret star. I can feel it.");
        messages.put(217, "The goal here is to remove all the rocks. It won't be a problem for you.");
        messages.put(218, "The third star is hidden somewhere... Let's find it...");
        messages.put(219, "Look! You can get a new badge!");
        messages.put(220, "We've left that gruesome cave behind us! It's nice to breathe fresh air again!");
        messages.put(221, "Something fishy here... The monster? I cannot feel any evil aura... It might be a trap! " +
                "Beware!");
        messages.put(222, "Another badge for your collection!");
        messages.put(223, "I knew it! They were setting up a trap for us! Crush them!");
        messages.put(224, "An arrow! You'll have to activate it if you want to reach that scale at the top of the " +
                "board.");
        messages.put(225, "A challenge for advanced players, heh!");
        messages.put(226, "I'm not going to worry about these boards. You're already an expert playing with falling scales!");
        messages.put(227, "That one won't fall down! Use that to your advantage!");
        messages.put(228, "The badge! The badge!");
        messages.put(229, "Here we'll have to remove all those symbols from the board! A piece of cake!");
        messages.put(230, "Don't forget the badge!");
        messages.put(231, "Our enemies must be worried. They're now sending the evil skull army against us!");
        messages.put(232, "You can win a badge here! This board seems difficult, though.");
        messages.put(233, "Oh no! She's more powerful than those villagers. Good luck! You'll need it!");
        messages.put(234, "Notice you have to place 4 scales! Play carefully, or the board might become locked.");
        messages.put(235, "A badge! Do your best!");
        messages.put(236, "Is this her evil magic? You have to clear the boards with the scales you see on the top. " +
                "There won't be more scales!");
        messages.put(237, "We'll defeat both of you, Siniestra and Cedric! Just you wait and see!");
        messages.put(238, "There's a badge here!");
        messages.put(239, "Pure evil! To win, the board must be FULLY COVERED with scales, and you must use ALL the " +
                "scales on the top.");
        messages.put(240, "You noticed, right? You'll have to COVER all the board, leaving no tile without scale.");
        messages.put(241, "Heh, she's is showcasing all of her malice!");
        messages.put(242, "A new challenge! Some blocks can only be broken by activating the bomb.");
        messages.put(243, "Try to win the badge of this level!");

        messages.put(244, "This seems suspiciously calmed... I bet these boards contain a nasty surprise!");
        messages.put(245, "A badge! Don't use your magical powers here!");
        messages.put(246, "You'll bite the dust, evildoer! Come on, let's put an end to Cedric's schemes!");
        messages.put(247, "Monsters in this level are almost invincible. Sacred axes are your only hope... don't waste them.");
        messages.put(248, "The sweet smell of badges...");
        messages.put(249, "The time is nearing... Soon I'll have to follow the cruel path of destiny.");
        messages.put(250, "Soon I won't be here. Getting badges will be entirely up to you.");
        messages.put(251, "A spawn! Destroy it by making that skull fall from the board! But don't let any tile " +
                "reach the top!");
        messages.put(252, "Keep your guard up! Someone is following us...");
        messages.put(253, "It's getting near... A powerful, evil aura...");
        messages.put(254, "Cedric! Coward! Stop using other people and fight us now!");
        messages.put(255, "Cedric... We'll crush you. Totally.");
        messages.put(256, "A monster! There's a monster in this cave! I can feel his evil aura!");

        // Dialogues:
        messages.put(260, "We didn't expect to find anybody alive over here. You're brave!");
        // Ids 260 to 279 are dialogue lines with no markup or format slots.
        messages.put(261, "I'm taking a squint into your imminent defeat!");
        messages.put(262, "You're already here? How's that possible? The Archmage Cedric will fly into a rage!");
        messages.put(263, "She has a sulky expression on her face! Her gaze can kill you!");
        messages.put(264, "Who's helping you? Normal humans shouldn't be able to breathe this air!");
        messages.put(265, "Hahaha! I have devised several traps to destroy you! Your adventure is about to end!");
        messages.put(266, "You were once one of us. Look at you now, allied with humans. Disgusting.");
        messages.put(267, "Lady Siniestra has never failed to destroy our enemies. You've got no place to hide!");
        messages.put(268, "Ready to meet your demise? She's a formidable opponent! Humans are her favorite victims!");
        messages.put(269, "I'm waiting for you. Take your time, nothing will change. Your defeat has already " +
                "been prophesied!");
        messages.put(270, "I don't understand... How were you able to overcome the traps of Lady Siniestra?");

        messages.put(271, "Heh, you are not skilled enough to solve this board!");
        messages.put(272, "Trust me, this level will be the end of the road for you!");
        messages.put(273, "You! I can't believe my eyes! The prophecy said nothing about your luck!");
        messages.put(274, "Lord Specktr will consecrate this world to the Eternal Prophecy of Darkness!");
        messages.put(275, "I'm jaded about your mental prowess! I'll finish you off!");

        messages.put(276, "Darkness. The absolute beauty of darkness. You'll be devoured by such beauty.");

        messages.put(277, "Give up now, human! You cannot escape my Torture Chamber! Atone your sins, turn into " +
                "oblivion!");
        messages.put(278, "I killed you... Then... Why... I know you're here... helping this human!");
        messages.put(279, "Goht mtahh mtahh!");

        // Intro Snapshot messages:
        messages.put(300, "The silent caravan was ambushed in the middle of the desert.");
        // The escaped \" puts literal quote marks into the text, so these lines are drawn as
        // quoted speech, unlike ids 300, 303 and 304.
        messages.put(301, "\"They were sent from the Gravity Kingdom to try to stop us. Fools!\"");
        messages.put(302, "\"Haha, they should all be dead by now! The sand will eventually erase any trace of them!\"");
        messages.put(303, "They thought that everybody was dead.");
        messages.put(304, "But a mage from the Gravity Kingdom managed to survive: YOU!");

        // Id to index:
        idToIndex.put(409, 0);
        // The eighteen puts cover each key from 400 to 417 exactly once, and each index from 0 to
        // 17 exactly once, so the mapping is one-to-one. For example, 409 gives 0 and 417 gives
        // 17. ArrayMap.get returns null for an absent key such as 418, and unboxing that null into
        // an int throws NullPointerException.
        idToIndex.put(414, 1);
        idToIndex.put(415, 2);

        // None of the keys 400 to 417 is a key in messages, so getMessage(409) returns "<NO-ID>".
        idToIndex.put(401, 3);
        idToIndex.put(402, 4);
        idToIndex.put(403, 5);
        idToIndex.put(410, 6);
        idToIndex.put(406, 7);
        idToIndex.put(411, 8);
        idToIndex.put(412, 9);

        idToIndex.put(408, 10);
        idToIndex.put(413, 11);
        idToIndex.put(405, 12);
        idToIndex.put(407, 13);
        idToIndex.put(404, 14);

        idToIndex.put(416, 15);
        idToIndex.put(400, 16);

        // This is the last put. When the static block ends, both tables are complete, and JVM
        // class initialisation finishes before any static method of the class can run.
        idToIndex.put(417, 17);

    }

    // Returns the message with such id, or "<NO-ID>" if there is none:
    public static String getMessage(int id) {
        // The int id is boxed to Integer. ArrayMap compares keys with equals, scanning from the
        // last inserted entry backwards, so boxed ids above the small-value cache, such as 612,
        // still match. containsKey and get each scan the key array, so a lookup costs two linear
        // passes over about three hundred keys. getMessage(9) returns "<NO-ID>" because id 9 was
        // never put.
        return messages.containsKey(id) ? messages.get(id) : "<NO-ID>";
    }

}
