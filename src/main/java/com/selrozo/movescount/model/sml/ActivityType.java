package com.selrozo.movescount.model.sml;

/**
 * Constant names are matched literally by valueOf and returned by name(), so keep their exact
 * spelling, underscores and case. Track_And_Field is spelled with a capital A. Ordinals follow
 * declaration order. Inserting, removing or reordering a constant shifts the ordinal of every
 * constant after it, so add new values at the end. The section comments only group constants for
 * reading and have no effect on the values. Some activities appear both as a broad group and as a
 * separate constant, such as Combat_Sport and Boxing, and Run and Treadmill_Running. Code that
 * switches on these values must handle each constant on its own, because nothing here links a
 * specific activity to its group.
 */
public enum ActivityType {

    /**
     * Not_Specified_Sport - Generic/Not Application/Not Set
     */
    Not_Specified_Sport,

    /**
     * Stretching - Stretching
     */
    Stretching,

    /**
     * Multisport - Multisport
     */
    Multisport,

    // ------------------------------------------------------------ Track and field -----------------------------------------------------------
    /**
     * Triathlon - Triathlon
     */
    Triathlon,

    /**
     * Track_and_field - Track and field disciplines, including: Track Sports (100m, 400m, Hurdle,etc ortec. ), Heavy Sports
     * (Discus,Hammer, etc ortec. ), Long jump, Triple jump, Javelin
     */
    Track_And_Field,

    // ------------------------------------------------------------ Racket -----------------------------------------------------------
    /**
     * Tennis - Tennis
     */
    Tennis,

    /**
     * Badminton - Badminton
     */
    Badminton,

    /**
     * Table_Tennis - Table Tennis / Ping Pong
     */
    Table_Tennis,

    /**
     * Squash - Squash
     */
    Squash,

    /**
     * Combat_Sport - Combat sports, e.g. Martial arts, Boxing, Wrestling
     */
    Combat_Sport,

    /**
     * Boxing - Boxing
     */
    Boxing,

    // ----------------------------------------------------- Other ---------------------------------------------------------------------

    /**
     * Motorsports - Motor sports, indoor and outdoor, including Formula1, Rally, Indycar etc.
     */
    Motorsports,

    /**
     * Golf - Golf
     */
    Golf,

    /**
     * Horseback_Riding - Horse riding
     */
    Horseback_Riding,

    /**
     * Climbing - Climbing
     */
    Climbing,

    // ----------------------------------------------------- Cycling ------------------------------------------------------------------------

    /**
     * Cycling - Cycling
     */
    Cycling,

    /**
     * Mountain_Biking - Mountain biking
     */
    Mountain_Biking,

    // ----------------------------------------------------- Walking -------------------------------------------------------------------------

    /**
     * Trekking - Trekking
     */
    Trekking,

    /**
     * Walking - Walking
     */
    Walking,

    /**
     * Adventure_Racing - Adventure racing
     */
    Adventure_Racing,

    /**
     * Mountaineering - Hill climbing
     */
    Mountaineering,

    /**
     * Orienteering - Orienteering
     */
    Orienteering,

    // ----------------------------------------------------- Gym/Indoors ----------------------------------------------------------------------

    /**
     * Aerobics - Aerobics
     */
    Aerobics,

    /**
     * Yoga_Pilates - Yoga/Pilates
     */
    Yoga_Pilates,

    /**
     * Indoor_Cycling - Indoor cycling
     */
    Indoor_Cycling,

    /**
     * Circuit_Training - Circuit training
     */
    Circuit_Training,

    /**
     * Weight_Training - Weight training
     */
    Weight_Training,

    /**
     * Bowling - Bowling
     */
    Bowling,

    /**
     * Dancing - Dancing
     */

    Dancing,

    /**
     * Gymnastics - Gymnastics
     */

    Gymnastics,

    /**
     * Treadmill_Running - Treadmill running
     */
    Treadmill_Running,

    /**
     * Crosstrainer - Crosstrainer
     */
    Crosstrainer,

    /**
     * Crossfit - Mixed gym exercises
     */

    Crossfit,

    // ----------------------------------------------------- Water/ Boats ---------------------------------------------------------------------
    /**
     * Sailing - Sailing
     */
    Sailing,

    /**
     * Kayaking - Kayaking
     */
    Kayaking,

    /**
     * Rowing - Rowing
     */
    Rowing,

    /**
     * Swimming - Pool swimming
     */
    Swimming,

    /**
     * Free_Diving - Free Diving
     */
    Free_Diving,

    /**
     * Scuba_Diving - Scuba diving /snorkeling
     */
    Scuba_Diving,

    /**
     * Indoor_Rowing - Indoor rowing
     */
    Indoor_Rowing,

    /**
     * Canoeing - Canoeing
     */
    Canoeing,

    /**
     * Kitesurfing - Kitesurfing
     */

    Kitesurfing,

    /**
     * Standup_Paddling - Standup paddling
     */

    Standup_Paddling,

    /**
     * Surfing - Surfing
     */

    Surfing,

    /**
     * Openwater_Swimming - Openwater swimming
     */

    Openwater_Swimming,

    // ----------------------------------------------------- Running / Air -------------------------------------------------------------------------
    /**
     * Run - Running
     */

    Run,

    /**
     * Trail_Running - Trail running
     */
    Trail_Running,

    /**
     * Nordic_Walking - Nordic walking
     */
    Nordic_Walking,

    /**
     * Paragliding - Hang/air gliding
     */
    Paragliding,

    // ----------------------------------------------------- Snow / Ice -------------------------------------------------------------------------
    /**
     * Skating - Skating
     */
    Skating,

    /**
     * Alpine_Skiing - Alpine skiing
     */
    Alpine_Skiing,

    /**
     * Snowboarding - Snowboarding
     */
    Snowboarding,

    /**
     * Crosscountry_Skiing - Crosscountry skiing
     */
    Crosscountry_Skiing,

    /**
     * Ice_Skating - Ice skating
     */
    Ice_Skating,

    /**
     * Ski_Touring - Ski touring
     */
    Ski_Touring,

    /**
     * Telemark_Skiing - Telemark skiing
     */
    Telemark_Skiing,

    /**
     * Roller_Skiing - Roller skiing
     */
    Roller_Skiing,

    // ------------------------------------------------------------ TEAM -----------------------------------------------------------
    /**
     * Basketball - Basketball
     */
    Basketball,

    /**
     * Soccer - Soccer
     */
    Soccer,

    /**
     * Volleyball - Volleyball
     */
    Volleyball,

    /**
     * Football - American football
     */
    Football,

    /**
     * Softball - Softball
     */

    Softball,

    /**
     * Cheerleading - Cheerleading
     */

    Cheerleading,

    /**
     * Baseball - baseball
     */

    Baseball,

    /**
     * Ice_Hockey - Ice Hockey
     */

    Ice_Hockey,

    /**
     * Floorball - Floorball
     */

    Floorball,

    /**
     * Racquet_Ball - Racquet ball
     */

    Racquet_Ball,

    /**
     * Cricket - Cricket
     */

    Cricket,

    /**
     * Rugby - Rugby
     */

    Rugby,

    /**
     * Handball - Handball (European)
     */

    Handball

}
