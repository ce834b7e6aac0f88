/*
 * Holds the football reference data in memory as maps keyed by id, fills them from one JSON
 * payload and answers lookup and filter queries for reports, flags, programmes and drills.
 * onDataLoaded adds two fixed physio entries, parses the JSON into Datas, then calls linkPackages,
 * linkReportData and linkProgrammeData in that order. Each link step stores records and then
 * replaces id fields with object references looked up in maps filled by earlier steps, so the call
 * order matters. The query methods only read these maps, so they return empty or null results
 * until a load has run. Maps are never cleared, so a second load overwrites entries that share a
 * key and keeps all others.
 */
package app.data

import android.util.Log
import com.footballsessions.club.education.android.R
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.BlueFlag
import com.qualelia.footballsession.model.Datas
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.DrillContent
import com.qualelia.footballsession.model.Filter
import com.qualelia.footballsession.model.FocusArea
import com.qualelia.footballsession.model.FourCorner
import com.qualelia.footballsession.model.KeyFactor
import com.qualelia.footballsession.model.LearningOutcome
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Matrix
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Position
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Purpose
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.model.RedFlag
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.model.ReportTypeHint
import com.qualelia.footballsession.model.SecondaryTheme
import com.qualelia.footballsession.model.Segment
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.model.SubscriptionText
import com.qualelia.footballsession.view.App
import java.util.ArrayList
import java.util.TreeMap
import java.util.TreeSet

/**
 * Singleton that receives the raw payload through DataListener; all maps below are shared state
 * for every caller in the process.
 */
object FootballDataStore : DataListener {
    val instance get() = this


    /**
     * Each map is a TreeMap keyed by the record's pk, so values() and entries iterate in ascending
     * id order; the flag and question searches depend on that order when they return the first
     * match.
     */
    val fourCorners: MutableMap<Int, FourCorner> = TreeMap()
    val reportTypes: MutableMap<Int, ReportType> = TreeMap()
    /**
     * Keyed by the pk of the report type a hint belongs to, not by the hint's own pk, so that
     * hintFor can look a hint up from a ReportType.
     */
    val reportTypeHints: MutableMap<Int, ReportTypeHint> = TreeMap()
    val ageGroups: MutableMap<Int, AgeGroup> = TreeMap()
    val positions: MutableMap<Int, Position> = TreeMap()
    val subscriptionTexts: MutableMap<Int, SubscriptionText> = TreeMap()
    val packages: MutableMap<Int, Package> = TreeMap()
    val segments: MutableMap<Int, Segment> = TreeMap()
    val matrixs: MutableMap<Int, Matrix> = TreeMap()
    val redFlags: MutableMap<Int, RedFlag> = TreeMap()
    val blueFlags: MutableMap<Int, BlueFlag> = TreeMap()
    val questions: MutableMap<Int, Question> = TreeMap()
    val drills: MutableMap<Int, Drill> = TreeMap()
    val focusAreas: MutableMap<Int, FocusArea> = TreeMap()
    val keyFactors: MutableMap<Int, KeyFactor> = TreeMap()
    val learningOutcomes: MutableMap<Int, LearningOutcome> = TreeMap()

    /* Programme Section Objects */
    val phases: MutableMap<Int, Phase> = TreeMap()
    val programmes: MutableMap<Int, Programme> = TreeMap()
    val purposes: MutableMap<Int, Purpose> = TreeMap()
    val primaryThemes: MutableMap<Int, PrimaryTheme> = TreeMap()
    val secondaryThemes: MutableMap<Int, SecondaryTheme> = TreeMap()
    val ageLevels: MutableMap<Int, AgeLevel> = TreeMap()
    /**
     * Stays null until a load stores drill_contents, and stays null if the payload has none.
     */
    var drillContent: DrillContent? = null

    /**
     * Keyed by the physio code (BODY_SHAPE or BODY_HEIGHT), not by pk.
     */
    val physios: MutableMap<String, Physio> = TreeMap()


    override fun onDataLoaded(result: String?) {

        val gson = GsonBuilder().create()


        // The two physio entries are built from string resources before parsing, so they are
        // stored even when the JSON fails to parse. If App.appContext is null, their titles and
        // option labels are null.
        try {
            val bodyShape = Physio()
            val bodyHeight = Physio()
            bodyShape.pk = 0
            bodyShape.title = App.appContext?.getString(R.string.bodyshape_title)
            bodyShape.code = Physio.BODY_SHAPE
            bodyHeight.pk = 1
            bodyHeight.title = App.appContext?.getString(R.string.bodyheight_title)
            bodyHeight.code = Physio.BODY_HEIGHT
            bodyShape.options = arrayOfNulls<Physio.Option>(3) as Array<Physio.Option>
            bodyShape.options[0] = Physio.Option(0, App.appContext?.getString(R.string.ectomorph), bodyShape.code)
            bodyShape.options[1] = Physio.Option(1, App.appContext?.getString(R.string.mesomorph), bodyShape.code)
            bodyShape.options[2] = Physio.Option(2, App.appContext?.getString(R.string.endomorph), bodyShape.code)
            bodyHeight.options = arrayOfNulls<Physio.Option>(3) as Array<Physio.Option>
            bodyHeight.options[0] = Physio.Option(0, App.appContext?.getString(R.string.below_average_height), bodyHeight.code)
            bodyHeight.options[1] = Physio.Option(1, App.appContext?.getString(R.string.average_height), bodyHeight.code)
            bodyHeight.options[2] = Physio.Option(2, App.appContext?.getString(R.string.above_average_height), bodyHeight.code)
            physios[bodyShape.code] = bodyShape
            physios[bodyHeight.code] = bodyHeight

            // A parse failure, or any exception in the link steps below, jumps to the catch and
            // leaves whatever maps were already filled; for example, if linkReportData throws,
            // packages are stored but no programme data is.
            val dataSource: Datas = gson.fromJson(result, Datas::class.java)
            // Packages come first because subscription texts resolve their package by id; report
            // data runs before programme data because age levels look up ageGroups.
            linkPackages(dataSource)

            /*link report section*/
            linkReportData(dataSource)

            /*link programme section*/
            linkProgrammeData(dataSource)


        } catch (e: Exception) {

            Log.d("--FootballManager", "[[ Data Loading ERROR : ${e.localizedMessage}")
            e.printStackTrace()
        }


    }

    /**
     * Stores every report-side collection and resolves its foreign ids. The order of blocks
     * follows the dependencies: corners, age groups and positions first, then segments and report
     * types, then hints, matrices, flags and questions, which refer to them.
     */
    private fun linkReportData(dataSource: Datas) {

        dataSource.fourCorners?.forEach {
            fourCorners[it.pk] = it
        }
        dataSource.ageGroups?.forEach {
            ageGroups[it.pk] = it
        }

        dataSource.positions?.forEach {
            positions[it.pk] = it
        }

        dataSource.segments?.forEach {
            segments[it.pk] = it
            // Becomes null when the segment's corner id is not among the loaded corners.
            it.fourCorner_ = fourCorners[it.four_corner]
        }

        dataSource.reportTypes?.forEach {
            reportTypes[it.pk] = it

            it.ageGroups?.forEach { pk ->
                it.ageGroups_.add(this.ageGroups[pk])
            }
            it.positions?.forEach { pk ->
                it.positions_.add(this.positions[pk])
            }
        }

        dataSource.reportTypeHints?.forEach {

            // Hints with report_type -1 are dropped and neither linked nor stored.
            if (it.report_type != -1) {

                // Unknown position and age group ids are skipped here, so a hint's lists hold only
                // loaded objects.
                it.positions?.forEach { pk ->
                    positions[pk]?.let { position -> it.positions_.add(position) }
                }

                it.ageGroups?.forEach { pk ->
                    ageGroups[pk]?.let { group -> it.ageGroups_.add(group) }
                }


                it.reportType = reportTypes[it.report_type]
                // Two hints for the same report type share this key, so the one later in the
                // payload replaces the earlier one.
                reportTypeHints[it.report_type] = it
            }

        }

        dataSource.matrixs?.forEach {
            matrixs[it.pk] = it
            it.reportType_ = reportTypes[it.reportType]
            it.position_ = positions[it.position]
            it.ageGroup_ = ageGroups[it.ageGroup]
        }

        dataSource.redFlags?.forEach {
            redFlags[it.pk] = it
            it.fourCorner_ = fourCorners[it.four_corner]
            it.ageGroup_ = ageGroups[it.ageGroup]
            it.positions?.forEach { pk ->
                it.positions_.add(this.positions[pk])
            }

            it.reportTypes?.forEach { pk ->
                it.reportTypes_.add(this.reportTypes[pk])
            }
        }

        dataSource.blueFlags?.forEach {
            blueFlags[it.pk] = it
            it.segment_ = segments[it.segment]
            it.ageGroup_ = ageGroups[it.ageGroup]
            it.positions?.forEach { pk ->
                it.positions_.add(this.positions[pk])
            }

            it.reportTypes?.forEach { pk ->
                it.reportTypes_.add(this.reportTypes[pk])
            }
        }

        dataSource.questions?.forEach {
            questions[it.pk] = it
            it.reportType_ = reportTypes[it.reportType]
            it.segment_ = segments[it.segment]

            // Questions are linked after matrices so that each matrix id resolves; ids with no
            // loaded matrix are skipped, which can leave matrixs_ empty, and then questionsFor
            // never selects that question.
            it.matrix?.forEach { pk ->
                this.matrixs[pk]?.let { matrix -> it.matrixs_.add(matrix) }
            }
        }


        // These counts are the sizes of the incoming lists, not of the maps, which may hold more
        // entries after repeated loads.
        Log.d("--FootballManager", "[ Data Four Corners : ${dataSource.fourCorners?.size}")
        Log.d("--FootballManager", "[ Data ReportSource Type : ${dataSource.reportTypes?.size}")
        Log.d("--FootballManager", "[ Data Age Group   : ${dataSource.ageGroups?.size}")
        Log.d("--FootballManager", "[ Data Position    : ${dataSource.positions?.size}")
        Log.d("--FootballManager", "[ Data Segments     : ${dataSource.segments?.size}")
        Log.d("--FootballManager", "[ Data Matrixs     : ${dataSource.matrixs?.size}")
        Log.d("--FootballManager", "[ Data Red Flags   : ${dataSource.redFlags?.size}")
        Log.d("--FootballManager", "[ Data Blue Flags  : ${dataSource.blueFlags?.size}")
        Log.d("--FootballManager", "[ Data Questions   : ${dataSource.questions?.size}")
        Log.d("--FootballManager", "[ Data Report Type Hints   : ${dataSource.reportTypeHints?.size}")
    }

    /**
     * Stores the programme-side collections. Age levels come first because programmes link to
     * them, primary themes come before the theme-linked types, and programmes come before drills.
     */
    private fun linkProgrammeData(dataSource: Datas) {

        dataSource.age_levels?.forEach {

            ageLevels[it.pk] = it
            // Needs ageGroups from linkReportData; if it is not loaded yet, this is null.
            it.ageGroup_ = ageGroups[it.age_group]
        }


        dataSource.phases?.forEach {
            phases[it.pk] = it
        }


        dataSource.programmes?.forEach {
            programmes[it.pk] = it

            // Unknown age level ids are skipped, so ageLevels_ keeps only resolved levels in
            // payload order.
            it.age_levels?.forEach { pk ->
                this.ageLevels[pk]?.let { level -> it.ageLevels_.add(level) }
            }
        }


        dataSource.purposes?.forEach {
            purposes[it.pk] = it
        }

        dataSource.primary_themes?.forEach {
            primaryThemes[it.pk] = it
        }

        dataSource.secondary_themes?.forEach {
            it.primary_theme_ = primaryThemes[it.primary_theme]
            secondaryThemes[it.pk] = it
        }

        dataSource.focus_areas?.forEach {
            it.primary_theme_ = primaryThemes[it.primary_theme]
            focusAreas[it.pk] = it
        }


        dataSource.key_factors?.forEach {
            it.primary_theme_ = primaryThemes[it.primary_theme]
            keyFactors[it.pk] = it
        }

        dataSource.learning_outcomes?.forEach {
            it.primary_theme_ = primaryThemes[it.primary_theme]
            learningOutcomes[it.pk] = it
        }

        dataSource.drills?.forEach {
            drills[it.pk] = it

            // Drills keep their raw programmes id list as well; the filters below use the raw ids,
            // not programmes_.
            it.programmes?.forEach { pk ->
                this.programmes[pk]?.let { programme -> it.programmes_.add(programme) }
            }
        }

        /* Drill Content object, stored as is without a key */

        this.drillContent = dataSource.drill_contents


        Log.d("--FootballManager", "[ Data AgeLevels Theme : ${dataSource.age_levels?.size}")
        Log.d("--FootballManager", "[ Data Phases Theme : ${dataSource.phases?.size}")
        Log.d("--FootballManager", "[ Data Programmes Theme : ${dataSource.programmes?.size}")
        Log.d("--FootballManager", "[ Data Purposes Theme : ${dataSource.purposes?.size}")
        Log.d("--FootballManager", "[ Data PrimaryThemes Theme : ${dataSource.primary_themes?.size}")
        Log.d("--FootballManager", "[ Data SecondaryThemes Theme : ${dataSource.secondary_themes?.size}")
        Log.d("--FootballManager", "[ Data FocusAreas Theme : ${dataSource.focus_areas?.size}")
        Log.d("--FootballManager", "[ Data KeyFactors Theme : ${dataSource.key_factors?.size}")
        Log.d("--FootballManager", "[ Data LearningOutcomes Theme : ${dataSource.learning_outcomes?.size}")
        Log.d("--FootballManager", "[ Data Drills Theme : ${dataSource.drills?.size}")
        Log.d("--FootballManager", "[ Data Drills Variations : ${dataSource.drill_contents?.variations?.size}")

    }


    /**
     * Packages are stored before the subscription texts so that each text's packageId can resolve;
     * an unknown id leaves packageObject null.
     */
    private fun linkPackages(dataSource: Datas) {

        dataSource.packages?.forEach {
            packages[it.pk] = it
        }

        dataSource.subscriptionTexts?.forEach {
            subscriptionTexts[it.pk] = it
            it.packageObject = packages[it.packageId]
        }


    }


    /**
     * Returns copies of the questions whose report type equals the source's and that have at least
     * one matrix matching both the source's age group and position. The age group and position
     * flags are recomputed for each matrix, so a single matrix must match both; for example, one
     * matrix matching only the age group and another matching only the position do not qualify.
     */
    fun questionsFor(source: ReportSource): MutableList<Question> {


        val list = ArrayList<Question>()
        questions.values.forEach { q ->
            var rtp = q.reportType_?.equals(source.reportType) ?: false
            var agp = false
            var psp = false
            for (matrix in q.matrixs_) {
                agp = matrix.ageGroup_?.equals(source.ageGroup) ?: false
                psp = matrix.position_?.equals(source.position) ?: false
                if (rtp && agp && psp) {
                    // Callers get clones, so changes they make do not reach the stored question;
                    // break prevents adding the same question twice.
                    list.add(q.clone())
                    break
                }
            }

        }

        list.sorted()

        return list
    }

    /**
     * A non-null type yields the stored hint for its pk, or null if there is none; a null type
     * yields a new empty hint instead of null.
     */
    fun hintFor(type: ReportType?): ReportTypeHint? {

        if (type != null) {
            return reportTypeHints[type.pk]
        }
        return ReportTypeHint()
    }

    /**
     * Scans blue flags in ascending pk order and returns the first one whose segment, age group,
     * position list and report type list all match the source, or null if none does.
     */
    fun findBlueFlag(segment: Segment, source: ReportSource): BlueFlag? {


        val rp = source.reportType
        val ag = source.ageGroup
        val pt = source.position

        blueFlags.values.forEach { value ->
            // a missing age group never matches
            var agp = value.ageGroup_ == (ag ?: false)

            // Membership uses equals on the stored Position objects, so the source must hold
            // objects that compare equal to the linked ones.
            var psp = value.positions_.contains(pt)
            var sgp = value.segment_ == segment

            var rtp = value.reportTypes_.contains(rp)
            if (agp && psp && sgp && rtp) {
                return value
            }

        }


        return null
    }

    /**
     * Same search as findBlueFlag, but it matches by four corner instead of segment. Here a null
     * age group in the source matches a flag whose ageGroup_ is also null.
     */
    fun findRedFlag(corner: FourCorner, source: ReportSource): RedFlag? {


        val rp = source.reportType
        val ag = source.ageGroup
        val pt = source.position

        redFlags.values.forEach { value ->

            var agp = value.ageGroup_ == ag

            var psp = value.positions_.contains(pt)
            var sgp = value.fourCorner_ == corner

            var rtp = value.reportTypes_.contains(rp)

            if (agp && psp && sgp && rtp) {
                return value
            }

        }

        return null
    }


    /**
     * Returns, in pk order, the programmes whose code equals one of the two featured codes; all
     * other programmes are left out.
     */
    fun getFeaturedProgrammes(): MutableList<Programme> {

        val featuredProgrammes = ArrayList<Programme>()
        programmes.forEach {
            if (it.value.code.equals(Programme.COMMUNITY_DEVELOPMENT_PROGRAMME) || it.value.code.equals(Programme.ADVANCED_PROFESSIONAL_PATHWAY)) {
                featuredProgrammes.add(it.value)
            }
        }
        return featuredProgrammes
    }

    /**
     * Collects the distinct age groups reached through the programme's age levels and sorts them.
     * For example, levels whose groups are A, A and B give [A, B]. Levels without a linked age
     * group are skipped.
     */
    fun getAgeGroupsOf(programme: Programme): List<AgeGroup> {

        val list = ArrayList<AgeGroup>()
        val containerList = ArrayList<AgeGroup>()

        programme.ageLevels_.forEach { ag ->

            ag.ageGroup_?.let { age ->
                if (!containerList.contains(age)) {
                    list.add(age)
                    containerList.add(age)
                }
            }

        }

        list.sort()
        return list
    }

    /**
     * Matches on pk rather than object equality and keeps the programme's age level order; levels
     * with no linked age group never match.
     */
    fun getAgeLevelsOf(group: AgeGroup, programme: Programme): List<AgeLevel> {

        val list = ArrayList<AgeLevel>()
        programme.ageLevels_.forEach { ag ->
            ag.ageGroup_?.let { ageGroup ->
                if (ageGroup.pk == group.pk) {
                    list.add(ag)
                }
            }

        }
        return list
    }

    /**
     * Unlike filterDrills, a drill with a null age_level or programmes list is excluded here,
     * because agc and prc start false. For example, a drill with programmes [2, 5] and age_level
     * [7] is kept for programme 5 and level 7 but not for level 8.
     */
    fun getPrimaryThemesFor(level: AgeLevel?, programme: Programme?, selectAll: Boolean): List<PrimaryTheme> {


        val filterDrills = ArrayList<Drill>()
        drills.values.toMutableList().forEach {

            var agc = false
            var prc = false
            // A null level or programme makes the check contains(null), which is false unless the
            // id list holds a null.
            it.age_level?.let { agc = it.contains(level?.pk) }
            it.programmes?.let { prc = it.contains(programme?.pk) }
            if (agc && prc) {
                filterDrills.add(it)
            }

        }

        // The TreeSet removes duplicates by compareTo, so a theme shared by many drills appears
        // once.
        val primaryThemesList: MutableSet<PrimaryTheme> = TreeSet()
        filterDrills.forEach {

            primaryThemes[it.primary_theme]?.let {
                primaryThemesList.add(it)
            }

        }

        val sortedList = primaryThemesList.toMutableList()
        sortedList.sort()
        // The "Select all" entry is a blank PrimaryTheme with only a title, put at index 0 ahead
        // of the sorted themes.
        if (selectAll) {
            val pt = PrimaryTheme()
            pt.title = "Select all"
            sortedList.add(0, pt)

        }
        return sortedList
    }

    /**
     * Clears the phase on a copy of the filter, so the list offers every phase that is available
     * under the other criteria, not only the phase already chosen; the caller's filter is left
     * unchanged.
     */
    fun getPhasesFor(filter: Filter, selectAll: Boolean): List<Phase> {

        val newFilter = filter.newFilter()
        newFilter.phase = null
        return getPhasesForDrills(getDrillsFor(newFilter), filter.theme, selectAll)
    }

    /**
     * With a null theme every drill is kept; otherwise a drill is kept only if its primary_theme
     * equals the theme's pk. The phases of the kept drills are then resolved, made distinct,
     * sorted and optionally headed by a blank "Select all" phase.
     */
    fun getPhasesForDrills(list: List<Drill>, theme: PrimaryTheme?, selectAll: Boolean): MutableList<Phase> {

        val filterDrills = ArrayList<Drill>()

        list.forEach {
            var prc = true
            theme?.let { id -> prc = it.primary_theme?.equals(id.pk) ?: false }
            if (prc) {
                filterDrills.add(it)
            }
        }

        val phasesList: MutableSet<Phase> = TreeSet()
        filterDrills.forEach {

            // Drills whose phase id is not loaded add no phase.
            phases[it.phase]?.let {
                phasesList.add(it)
            }
        }


        val sortedList = phasesList.toMutableList()
        sortedList.sort()

        if (selectAll) {
            var phase = Phase()
            phase.title = "Select all"
            sortedList.add(0, phase)
        }
        return sortedList
    }


    fun getDrillsFor(filter: Filter): List<Drill> {
        return filterDrills(filter.programme, filter.ageLevel, filter.theme, filter.phase)
    }

    /**
     * A drill passes when each check passes. A null id list on the drill, or a null theme or phase
     * argument, lets that check pass, and each later check runs only if the earlier ones passed.
     * For example, a drill with programmes [3], age_level null and primary_theme 4 passes for
     * programme 3, any level and theme 4.
     */
    fun filterDrills(programme: Programme?, level: AgeLevel?, theme: PrimaryTheme?, phase: Phase?): List<Drill> {

        val filterDrills = ArrayList<Drill>()
        drills.entries.forEach {

            val drill: Drill = it.value
            val pp = drill.programmes

            var prc = true
            var agc = true
            var ptc = true
            var phc = true

            // With a null programme argument this becomes contains(null), so a drill that has a
            // programmes list is normally excluded.
            pp?.let { prc = it.contains(programme?.pk) }

            drill.age_level?.let {
                if (prc) agc = it.contains(level?.pk)
            }

            theme?.let {
                if (prc && agc) ptc = drill.primary_theme?.equals(it.pk) ?: false
            }

            phase?.let {
                if (prc && agc && ptc) phc = drill.phase?.equals(it.pk) ?: false
            }

            if (prc && agc && ptc && phc) {
                filterDrills.add(drill)
            }

        }

        // The result is sorted by the Drill ordering and is a new list, so callers may modify it.
        return filterDrills.sorted().toMutableList()
    }

    /**
     * Sorts session.drills in place, which changes the session's own list, then builds display
     * rows grouped by phase in ascending phase pk order.
     */
    fun groupDrillsByPhase(session: Session): MutableList<ListItem<Phase, Drill>> {
        val list = session.drills
        list.sort()

        val map = TreeMap<Int, MutableList<Drill>>()

        // Every loaded phase gets a bucket, and each drill goes to the bucket whose pk equals its
        // phase; drills with a null or unknown phase end up in no bucket and do not appear.
        phases.values.forEach { phase ->

            map[phase.pk] = ArrayList()
            list.forEach { drill ->

                if (drill.phase?.equals(phase.pk) ?: false) {
                    map[phase.pk]?.add(drill)
                }

            }
        }

        val itemList = ArrayList<ListItem<Phase, Drill>>()
        map.entries.forEach {

            val phaseId = it.key
            val drills = it.value

            // Empty buckets are skipped, so phases without drills get no header row.
            if (drills.isNotEmpty()) {
                // phase header row
                itemList.add(ListItem(0, this.phases[phaseId]))


                drills.forEach { drill ->

                    // drill row under its phase
                    itemList.add(ListItem(1, this.phases[phaseId], drill))
                }
            }

        }
        return itemList
    }

    /**
     * Looks up each id in the map and joins the text forms with a blank line between entries and
     * none after the last. For example, ids [2, 5] mapping to "A" and "B" with bullets give "-
     * A\n\n- B". A null or empty id array gives an empty string.
     */
    fun joinBulletList(integers: Array<Int?>?, map: Map<Int, Any>, withBullet: Boolean): String {

        val collection = ArrayList<String>()
        integers?.forEach {
            collection.add(map[it].toString())
        }

        var index = 0
        val it = collection.iterator()
        val bulletContent = StringBuilder()

        while (it.hasNext()) {

            val element: String = it.next()
            bulletContent.append(
                    when {
                        withBullet -> "- "
                        else -> ""
                    })

            bulletContent.append(element)
            // Compares against the last index so that the separator goes only between elements.
            if (index != collection.size - 1) {
                bulletContent.append("\n\n")
            }
            index += 1
        }
        return bulletContent.toString()
    }


}
