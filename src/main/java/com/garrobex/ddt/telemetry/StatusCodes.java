/*
 * Declares a flat table of int constants in an interface, so each field is implicitly public,
 * static and final and is a compile-time constant that javac copies into every class that uses it,
 * which means changing a value needs those classes recompiled. There are no methods or state;
 * callers compare or switch on these values directly. Each name is VALUE_ followed by its own
 * decimal value, so a name and its number must change together. Groups are split by blank lines
 * and are not in numeric order, and two values each appear under two names.
 */
package com.garrobex.ddt.telemetry;

/**
 * Numeric status code constants.
 *
 */

public interface StatusCodes {
  /**
   * 262 to 265 (0x106 to 0x109) continue the 256 to 261 group declared further down, so the run
   * 256 to 265 is split across two places.
   */
  public static final int VALUE_262 = 262;
  public static final int VALUE_263 = 263;
  public static final int VALUE_264 = 264;
  public static final int VALUE_265 = 265;

  /**
   * 272 to 281 are contiguous, and 288 closes the group after a gap, so 282 to 287 have no name
   * here.
   */
  public static final int VALUE_272      = 272;
  public static final int VALUE_273      = 273;
  public static final int VALUE_274      = 274;
  public static final int VALUE_275      = 275;
  public static final int VALUE_276      = 276;
  public static final int VALUE_277      = 277;
  public static final int VALUE_278      = 278;
  public static final int VALUE_279      = 279;
  public static final int VALUE_280      = 280;
  public static final int VALUE_281      = 281;
  public static final int VALUE_288      = 288;

  // two constants share the value 1280
  public static final int VALUE_1280_A = 1280;
  /**
   * Because the A and B names are equal, one switch cannot list both as case labels (javac rejects
   * duplicate labels), and a value of 1280 read back cannot show which name produced it.
   */
  public static final int VALUE_1280_B = 1280;
  /**
   * 1281 to 1289 follow 1280 with 1286 skipped; 1290 onward is declared later, after the 1328
   * group.
   */
  public static final int VALUE_1281 = 1281;
  public static final int VALUE_1282 = 1282;
  public static final int VALUE_1283 = 1283;
  public static final int VALUE_1284 = 1284;
  public static final int VALUE_1285 = 1285;
  public static final int VALUE_1287 = 1287;
  public static final int VALUE_1288 = 1288;
  public static final int VALUE_1289 = 1289;

  /**
   * Small codes 0 to 16; VALUE_0 equals the int default, so an unassigned int field or a fresh int
   * array slot already compares equal to it.
   */
  public static final int VALUE_0        = 0;
  public static final int VALUE_1        = 1;
  public static final int VALUE_2        = 2;
  public static final int VALUE_3        = 3;
  public static final int VALUE_4        = 4;
  public static final int VALUE_5        = 5;
  public static final int VALUE_6        = 6;
  public static final int VALUE_7        = 7;
  public static final int VALUE_8        = 8;
  public static final int VALUE_9        = 9;
  public static final int VALUE_10       = 10;
  public static final int VALUE_11       = 11;
  public static final int VALUE_12       = 12;
  public static final int VALUE_13       = 13;
  public static final int VALUE_14       = 14;
  public static final int VALUE_15       = 15;
  public static final int VALUE_16       = 16;

  /**
   * 256 to 261 (0x100 to 0x105) begin the run that 262 to 265 above complete.
   */
  public static final int VALUE_256 = 256;
  public static final int VALUE_257 = 257;
  public static final int VALUE_258 = 258;
  public static final int VALUE_259 = 259;
  public static final int VALUE_260 = 260;
  public static final int VALUE_261 = 261;

  /**
   * 1316 to 1321 sit between the 1290 to 1315 run below and the 1328 group; 1322 to 1327 are
   * skipped.
   */
  public static final int VALUE_1316 = 1316;
  public static final int VALUE_1317 = 1317;
  public static final int VALUE_1318 = 1318;
  public static final int VALUE_1319 = 1319;
  public static final int VALUE_1320 = 1320;
  public static final int VALUE_1321 = 1321;

  public static final int VALUE_1328 = 1328;
  public static final int VALUE_1329 = 1329;
  public static final int VALUE_1330 = 1330;
  public static final int VALUE_1331 = 1331;
  public static final int VALUE_1332 = 1332;
  public static final int VALUE_1333 = 1333;
  public static final int VALUE_1334 = 1334;
  public static final int VALUE_1335 = 1335;
  public static final int VALUE_1336 = 1336;
  public static final int VALUE_1337 = 1337;
  public static final int VALUE_1338 = 1338;
  public static final int VALUE_1339 = 1339;
  public static final int VALUE_1340 = 1340;
  public static final int VALUE_1341 = 1341;
  public static final int VALUE_1342 = 1342;
  public static final int VALUE_1343 = 1343;
  public static final int VALUE_1344 = 1344;
  public static final int VALUE_1345 = 1345;
  public static final int VALUE_1346 = 1346;

  /**
   * 1290 to 1315 are declared after 1328 to 1346 although they are lower; declaration order has no
   * effect on the values, only on reading.
   */
  public static final int VALUE_1290 = 1290;
  public static final int VALUE_1291 = 1291;
  public static final int VALUE_1292 = 1292;
  public static final int VALUE_1293 = 1293;
  public static final int VALUE_1294 = 1294;
  public static final int VALUE_1295 = 1295;
  public static final int VALUE_1296 = 1296;
  public static final int VALUE_1297 = 1297;
  public static final int VALUE_1298 = 1298;
  public static final int VALUE_1299 = 1299;
  public static final int VALUE_1300 = 1300;
  public static final int VALUE_1301 = 1301;
  public static final int VALUE_1302 = 1302;
  public static final int VALUE_1303 = 1303;
  public static final int VALUE_1304 = 1304;
  public static final int VALUE_1305 = 1305;
  public static final int VALUE_1306 = 1306;
  public static final int VALUE_1307 = 1307;
  public static final int VALUE_1308 = 1308;
  public static final int VALUE_1309 = 1309;
  public static final int VALUE_1310 = 1310;
  public static final int VALUE_1311 = 1311;
  public static final int VALUE_1312 = 1312;
  public static final int VALUE_1313 = 1313;
  public static final int VALUE_1314 = 1314;
  public static final int VALUE_1315 = 1315;

  /**
   * 1379 to 1397 are contiguous; the 1360 to 1378 run just below them numerically is declared
   * further down.
   */
  public static final int VALUE_1379 = 1379;
  public static final int VALUE_1380 = 1380;
  public static final int VALUE_1381 = 1381;
  public static final int VALUE_1382 = 1382;
  public static final int VALUE_1383 = 1383;
  public static final int VALUE_1384 = 1384;
  public static final int VALUE_1385 = 1385;
  public static final int VALUE_1386 = 1386;
  public static final int VALUE_1387 = 1387;
  public static final int VALUE_1388 = 1388;
  public static final int VALUE_1389 = 1389;
  public static final int VALUE_1390 = 1390;
  public static final int VALUE_1391 = 1391;
  public static final int VALUE_1392 = 1392;
  public static final int VALUE_1393 = 1393;
  public static final int VALUE_1394 = 1394;
  public static final int VALUE_1395 = 1395;
  public static final int VALUE_1396 = 1396;
  public static final int VALUE_1397 = 1397;

  /**
   * 1409 and 1411 are skipped, then 1412 to 1415 are consecutive.
   */
  public static final int VALUE_1408 = 1408;
  public static final int VALUE_1410 = 1410;
  public static final int VALUE_1412 = 1412;
  public static final int VALUE_1413 = 1413;
  public static final int VALUE_1414 = 1414;
  public static final int VALUE_1415 = 1415;

  /**
   * 1347 to 1353 continue directly after 1346 from the 1328 group, though declared apart from it.
   */
  public static final int VALUE_1347 = 1347;
  public static final int VALUE_1348 = 1348;
  public static final int VALUE_1349 = 1349;
  public static final int VALUE_1350 = 1350;
  public static final int VALUE_1351 = 1351;
  public static final int VALUE_1352 = 1352;
  public static final int VALUE_1353 = 1353;

  /**
   * 1360 to 1378 join directly onto 1379 above, so 1360 to 1397 form one unbroken range split
   * across two groups.
   */
  public static final int VALUE_1360 = 1360;
  public static final int VALUE_1361 = 1361;
  public static final int VALUE_1362 = 1362;
  public static final int VALUE_1363 = 1363;
  public static final int VALUE_1364 = 1364;
  public static final int VALUE_1365 = 1365;
  public static final int VALUE_1366 = 1366;
  public static final int VALUE_1367 = 1367;
  public static final int VALUE_1368 = 1368;
  public static final int VALUE_1369 = 1369;
  public static final int VALUE_1370 = 1370;
  public static final int VALUE_1371 = 1371;
  public static final int VALUE_1372 = 1372;
  public static final int VALUE_1373 = 1373;
  public static final int VALUE_1374 = 1374;
  public static final int VALUE_1375 = 1375;
  public static final int VALUE_1376 = 1376;
  public static final int VALUE_1377 = 1377;
  public static final int VALUE_1378 = 1378;

  /**
   * 2305 and 2306 follow 2304, which is declared alone further down.
   */
  public static final int VALUE_2305 = 2305;
  public static final int VALUE_2306 = 2306;

  /**
   * 2405 to 2413 and then, with no blank line, 2560 to 2571 (0xA00 to 0xA0B) share one group
   * although the 146 values 2414 to 2559 lie between them.
   */
  public static final int VALUE_2405 = 2405;
  public static final int VALUE_2406 = 2406;
  public static final int VALUE_2407 = 2407;
  public static final int VALUE_2408 = 2408;
  public static final int VALUE_2409 = 2409;
  public static final int VALUE_2410 = 2410;
  public static final int VALUE_2411 = 2411;
  public static final int VALUE_2412 = 2412;
  public static final int VALUE_2413 = 2413;
  public static final int VALUE_2560 = 2560;
  public static final int VALUE_2561 = 2561;
  public static final int VALUE_2562 = 2562;
  public static final int VALUE_2563 = 2563;
  public static final int VALUE_2564 = 2564;
  public static final int VALUE_2565 = 2565;
  public static final int VALUE_2566 = 2566;
  public static final int VALUE_2567 = 2567;
  public static final int VALUE_2568 = 2568;
  public static final int VALUE_2569 = 2569;
  public static final int VALUE_2570 = 2570;
  public static final int VALUE_2571 = 2571;

  /**
   * 1416 to 1420 continue directly from 1415 in the 1408 group.
   */
  public static final int VALUE_1416 = 1416;
  public static final int VALUE_1417 = 1417;
  public static final int VALUE_1418 = 1418;
  public static final int VALUE_1419 = 1419;
  public static final int VALUE_1420 = 1420;

  public static final int VALUE_1432 = 1432;
  public static final int VALUE_1433 = 1433;
  public static final int VALUE_1434 = 1434;
  public static final int VALUE_1435 = 1435;
  public static final int VALUE_1436 = 1436;
  public static final int VALUE_1437 = 1437;
  public static final int VALUE_1438 = 1438;
  public static final int VALUE_1439 = 1439;
  public static final int VALUE_1440 = 1440;
  public static final int VALUE_1441 = 1441;
  public static final int VALUE_1442 = 1442;
  public static final int VALUE_1443 = 1443;
  public static final int VALUE_1444 = 1444;
  public static final int VALUE_1445 = 1445;
  public static final int VALUE_1446 = 1446;
  public static final int VALUE_1447 = 1447;
  public static final int VALUE_1448 = 1448;
  public static final int VALUE_1449 = 1449;
  public static final int VALUE_1450 = 1450;

  /**
   * 1535 is 0x5FF; together with 1280 (0x500) it bounds every 13xx and 14xx value in this
   * interface.
   */
  public static final int VALUE_1535 = 1535;

  /**
   * 2304 is 0x900; 2305 and 2306, declared earlier, follow it.
   */
  public static final int VALUE_2304 = 2304;

  /**
   * 8200 to 8219 are followed, with no blank line, by 8448 to 8450 (0x2100 to 0x2102); 8451 to
   * 8468 continue that second run further down.
   */
  public static final int VALUE_8200 = 8200;
  public static final int VALUE_8201 = 8201;
  public static final int VALUE_8202 = 8202;
  public static final int VALUE_8203 = 8203;
  public static final int VALUE_8204 = 8204;
  public static final int VALUE_8205 = 8205;
  public static final int VALUE_8206 = 8206;
  public static final int VALUE_8207 = 8207;
  public static final int VALUE_8208 = 8208;
  public static final int VALUE_8209 = 8209;
  public static final int VALUE_8210 = 8210;
  public static final int VALUE_8211 = 8211;
  public static final int VALUE_8212 = 8212;
  public static final int VALUE_8213 = 8213;
  public static final int VALUE_8214 = 8214;
  public static final int VALUE_8215 = 8215;
  public static final int VALUE_8216 = 8216;
  public static final int VALUE_8217 = 8217;
  public static final int VALUE_8218 = 8218;
  public static final int VALUE_8219 = 8219;
  public static final int VALUE_8448 = 8448;
  public static final int VALUE_8449 = 8449;
  public static final int VALUE_8450 = 8450;

  /**
   * 2572 to 2581 continue directly from 2571 declared above.
   */
  public static final int VALUE_2572 = 2572;
  public static final int VALUE_2573 = 2573;
  public static final int VALUE_2574 = 2574;
  public static final int VALUE_2575 = 2575;
  public static final int VALUE_2576 = 2576;
  public static final int VALUE_2577 = 2577;
  public static final int VALUE_2578 = 2578;
  public static final int VALUE_2579 = 2579;
  public static final int VALUE_2580 = 2580;
  public static final int VALUE_2581 = 2581;

  /**
   * 2808 to 2815 with 2814 skipped and 2813 appearing under two names.
   */
  public static final int VALUE_2808 = 2808;
  public static final int VALUE_2809 = 2809;
  public static final int VALUE_2810 = 2810;
  public static final int VALUE_2811 = 2811;
  public static final int VALUE_2812 = 2812;
  // two constants share the value 2813
  public static final int VALUE_2813_A = 2813;
  /**
   * As with 1280, the two 2813 names are interchangeable at run time: any comparison against one
   * also matches the other, and they cannot both be case labels in one switch.
   */
  public static final int VALUE_2813_B = 2813;
  public static final int VALUE_2815 = 2815;

  /**
   * 8192 to 8199 (0x2000 to 0x2007) come just before 8200 to 8219 declared above, giving one run
   * from 8192 to 8219.
   */
  public static final int VALUE_8192 = 8192;
  public static final int VALUE_8193 = 8193;
  public static final int VALUE_8194 = 8194;
  public static final int VALUE_8195 = 8195;
  public static final int VALUE_8196 = 8196;
  public static final int VALUE_8197 = 8197;
  public static final int VALUE_8198 = 8198;
  public static final int VALUE_8199 = 8199;

  /**
   * 8536 to 8538 extend the 8528 to 8535 run declared at the end of the interface.
   */
  public static final int VALUE_8536 = 8536;
  public static final int VALUE_8537 = 8537;
  public static final int VALUE_8538 = 8538;

  /**
   * Sparse values from 9472 (0x2500) to 9520; each is a separate constant, not a range, so values
   * in the gaps, such as 9473, have no name.
   */
  public static final int VALUE_9472 = 9472;
  public static final int VALUE_9477 = 9477;
  public static final int VALUE_9488 = 9488;
  public static final int VALUE_9489 = 9489;
  public static final int VALUE_9504 = 9504;
  public static final int VALUE_9505 = 9505;
  public static final int VALUE_9509 = 9509;
  public static final int VALUE_9510 = 9510;
  public static final int VALUE_9511 = 9511;
  public static final int VALUE_9520 = 9520;

  public static final int VALUE_9525 = 9525;

  /**
   * 16383 is 0x3FFF, two to the fourteenth minus one, and the largest value here; every other
   * constant is at most 9525.
   */
  public static final int VALUE_16383 = 16383;

  /**
   * 8451 to 8468 continue the 8448 run declared with the 8200 group.
   */
  public static final int VALUE_8451 = 8451;
  public static final int VALUE_8452 = 8452;
  public static final int VALUE_8453 = 8453;
  public static final int VALUE_8454 = 8454;
  public static final int VALUE_8455 = 8455;
  public static final int VALUE_8456 = 8456;
  public static final int VALUE_8457 = 8457;
  public static final int VALUE_8458 = 8458;
  public static final int VALUE_8459 = 8459;
  public static final int VALUE_8460 = 8460;
  public static final int VALUE_8461 = 8461;
  public static final int VALUE_8462 = 8462;
  public static final int VALUE_8463 = 8463;
  public static final int VALUE_8464 = 8464;
  public static final int VALUE_8465 = 8465;
  public static final int VALUE_8466 = 8466;
  public static final int VALUE_8467 = 8467;
  public static final int VALUE_8468 = 8468;

  /**
   * 8528 to 8535 are followed numerically by 8536 to 8538, declared earlier.
   */
  public static final int VALUE_8528 = 8528;
  public static final int VALUE_8529 = 8529;
  public static final int VALUE_8530 = 8530;
  public static final int VALUE_8531 = 8531;
  public static final int VALUE_8532 = 8532;
  public static final int VALUE_8533 = 8533;
  public static final int VALUE_8534 = 8534;
  /**
   * A new code can go in any group, but since order is not numeric and equal values compile
   * without error, each added value should be checked against every group.
   */
  public static final int VALUE_8535 = 8535;
}
