/*
 * Declares the mod's Forge configuration spec and exposes each entry through a static getter. One
 * ForgeConfigSpec.Builder runs through a fixed series of push, define and pop groups in the static
 * block. Each define returns a value handle, which is stored in a final field, and SPEC is built
 * last. Most getters read their handle directly. Three getters first check SPEC.isLoaded() and
 * answer with the declared defaults until the file is loaded. Colour entries are stored as #RRGGBB
 * text and are turned into packed RGB ints on every read.
 */
package com.telteto.core.config;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds only static state. The private constructor below prevents instances, and each handle field
 * is assigned exactly once inside the static block.
 */
public final class LastOneCoreConfig {
    /**
     * Each integer and text pair must name the same colour. The text is the entry's default value,
     * and the integer is what parseHexColor returns when the stored text cannot be parsed.
     */
    private static final int DEFAULT_LEGENDARY_COLOR = 0xFFD700;
    private static final String DEFAULT_LEGENDARY_COLOR_TEXT = "#FFD700";
    private static final int DEFAULT_MYTHICAL_COLOR = 0xFF55FF;
    private static final String DEFAULT_MYTHICAL_COLOR_TEXT = "#FF55FF";

    /**
     * Assigned only after every group is closed. Until the file is loaded, isLoaded() is false,
     * and the critical-chance getters check for that.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue ENABLE_RARITY_REMAP;
    private static final ForgeConfigSpec.BooleanValue ENABLE_ITEMBORDERS_RARITY_PRIORITY;
    private static final ForgeConfigSpec.ConfigValue<String> LEGENDARY_COLOR;
    private static final ForgeConfigSpec.ConfigValue<String> MYTHICAL_COLOR;
    private static final ForgeConfigSpec.BooleanValue ENABLE_PREFIX_SUPPORT;
    private static final ForgeConfigSpec.BooleanValue ENABLE_PREFIX_ON_DROP;
    private static final ForgeConfigSpec.BooleanValue ENABLE_PREFIX_ATTRIBUTE_REPLACEMENT;
    private static final ForgeConfigSpec.BooleanValue ENABLE_CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT;
    private static final ForgeConfigSpec.ConfigValue<String> CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT_ATTRIBUTE;
    private static final ForgeConfigSpec.BooleanValue REMAP_MOB_EFFECT_CRITICAL_CHANCE;
    // 汇流 ↔ 铁魔法法力联动：拆成总开关 + 行为细节子开关，挂在同一个 confluenceIronMana 分组下。
    private static final ForgeConfigSpec.BooleanValue ENABLE_CONFLUENCE_IRON_MANA;
    private static final ForgeConfigSpec.BooleanValue CONFLUENCE_IRON_MANA_ONLY;
    private static final ForgeConfigSpec.BooleanValue MIRROR_CONFLUENCE_MAX_MANA;
    // 汇流魔力值 HUD 渲染开关，独立于铁魔法联动：联动 onlyUseIronMana 时通常直接显示铁魔法，
    // 不想再看到汇流自己的星条或 Terra HUD 就关掉这里，关闭后无论哪种样式都不再渲染。
    private static final ForgeConfigSpec.BooleanValue ENABLE_CONFLUENCE_MANA_HUD;
    private static final ForgeConfigSpec.BooleanValue ENABLE_MOVEMENT_COMPATIBILITY;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DUNGEONS_TES_COMPATIBILITY;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DUNGEONS_TES_BAR_SCALING;
    private static final ForgeConfigSpec.DoubleValue DUNGEONS_TES_MAX_BAR_SCALE;
    private static final ForgeConfigSpec.BooleanValue ENABLE_GATEWAY_PARTICLE_BUFFER_FIX;
    // ParticleStorm 1.5.0 解析粒子定义时 thr_dim_particle:appearance 组件未注册的兼容兜底：
    // 补注册该组件并对未注册的组件 id 容错跳过，避免空指针崩溃。
    private static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLE_STORM_COMPONENT_FIX;
    private static final ForgeConfigSpec.BooleanValue CLEAR_UPGRADED_ON_REFORGE;
    private static final ForgeConfigSpec.BooleanValue SHOW_NEW_PREFIX_IN_HISTORY;
    // 联机一致性（服务器权威前缀定义）+ 重铸诊断。
    private static final ForgeConfigSpec.BooleanValue SERVER_AUTHORITATIVE_DEFINITIONS;
    private static final ForgeConfigSpec.BooleanValue SAVE_SERVER_DEFINITIONS_LOCALLY;
    private static final ForgeConfigSpec.BooleanValue REFORGE_DIAGNOSTICS;
    // Confluence Summoner 伤害/治疗飘字（InfoData）下发量限流：把每 tick 的条数截断到上限，
    // 避免超过 PortLib 封包的 4096 元素上限、抛出 EncoderException 导致崩溃。
    private static final ForgeConfigSpec.BooleanValue ENABLE_SUMMONER_INFO_SYNC_FIX;
    /**
     * Both caps are limited to 0..4096 by defineInRange, so callers never see a negative value or
     * one above the packet element limit.
     */
    private static final ForgeConfigSpec.IntValue SUMMONER_INFO_MAX_NUMBERS;
    private static final ForgeConfigSpec.IntValue SUMMONER_INFO_MAX_TEXTS;
    // 配置键名沿用旧的 renderCustomPrefixTooltips 以兼容现有配置；用于调试渲染召唤武器前缀的全部属性行。
    private static final ForgeConfigSpec.BooleanValue RENDER_ALL_SUMMON_PREFIX_TOOLTIPS;
    // EMI 优化兼容：Confluence 的 4x 合成站（重型/锯木/固化/织布/困难模式砧）改用 EMI 原生
    // 配方视图，修复 EMI 通过 JEMI 桥接显示它们时出现的 "Error Rendering" 面板。
    private static final ForgeConfigSpec.BooleanValue ENABLE_EMI_CONFLUENCE_COMPAT;
    // 饰品固有属性下发：属性定义在 PortLib 的 terra_curio:accessories 数据映射里，多人下依赖 PortLib 的登录协商下发，
    // 协商未完成时客户端 tooltip 的属性区整块消失。本项由服务器在玩家进入世界时下发一份物品→属性表，
    // 客户端只在物品自身报不出属性时用它补齐。
    private static final ForgeConfigSpec.BooleanValue ENABLE_ACCESSORY_ATTRIBUTE_SYNC;
    // LivingHurtEvent 伤害回写兜底：记录本次承伤原始值，最低优先级把监听器造成的倍率
    // 写回 PortDamageContainer，修复 PortLib 伤害容器不采纳监听器改动的问题。
    private static final ForgeConfigSpec.BooleanValue ENABLE_PORTLIB_DAMAGE_BRIDGE;

    static {
        // This one builder serves every group. push() opens a named section and pop() closes it,
        // so each push needs a matching pop before the next group starts. Without it, later keys
        // would nest inside the wrong section.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // comment() applies to the next push or define call, which is why each comment sits
        // directly before its define.
        builder.comment("前缀稀有度重映射")
                .push("rarityRemapping");
        // The key "enabled" appears in many groups. It stays unique because its full path includes
        // the group name, for example rarityRemapping.enabled versus prefixOnDrop.enabled.
        ENABLE_RARITY_REMAP = builder
                .comment("开启后，按 Minecraft 稀有度与 Confluence 前缀质量或 tier 重映射，并将 Confluence 的稀有度标签和词条颜色统一到最终稀有度。")
                .define("enabled", true);
        // isHexColor accepts six hex digits with or without a leading '#', so both "FFD700" and
        // "#ffd700" are valid stored values.
        LEGENDARY_COLOR = builder
                .comment("Legendary 稀有度文字颜色，格式为 #RRGGBB。")
                .define("legendaryColor", DEFAULT_LEGENDARY_COLOR_TEXT, LastOneCoreConfig::isHexColor);
        MYTHICAL_COLOR = builder
                .comment("Mythical 稀有度文字颜色，格式为 #RRGGBB。")
                .define("mythicalColor", DEFAULT_MYTHICAL_COLOR_TEXT, LastOneCoreConfig::isHexColor);
        builder.pop();

        builder.comment("ItemBorders 稀有度优先匹配")
                .push("itemBordersRarityPriority");
        ENABLE_ITEMBORDERS_RARITY_PRIORITY = builder
                .comment("独立开关。开启后，ItemBorders 自动边框优先使用物品稀有度颜色，高于物品名称文本颜色；不影响手动边框规则。")
                .define("enabled", true);
        builder.pop();

        builder.comment("接管指定物品的 Confluence 前缀池")
                .push("prefixSupport");
        ENABLE_PREFIX_SUPPORT = builder
                .comment("总开关。开启后，匹配 prefixes.json 类别的物品改用该文件定义的前缀池。")
                .define("enabled", true);
        // This entry is defined inside prefixSupport, so its path is
        // prefixSupport.clearUpgradedOnReforge. Its getter still returns only this value and does
        // not combine it with the prefixSupport master switch.
        CLEAR_UPGRADED_ON_REFORGE = builder
                .comment("独立开关。开启后，物品经哥布林工匠成功重铸后会删除根 NBT 中的 upgraded 键，不影响其他 NBT。")
                .define("clearUpgradedOnReforge", true);
        SHOW_NEW_PREFIX_IN_HISTORY = builder
                .comment("独立开关，仅影响客户端显示。开启后，哥布林工匠重铸界面的历史记录显示本次重铸得到的新前缀，而不是重铸前的旧前缀。")
                .define("showNewPrefixInHistory", true);
        SERVER_AUTHORITATIVE_DEFINITIONS = builder
                .comment("独立开关。开启后，玩家进入服务器时由服务器把自己那份 config/last_one_core/prefixes.json 下发给客户端，",
                        "两端文件不一致时以服务器为准：客户端的可重铸物品范围、词条池与词条显示都跟随服务器，",
                        "离开服务器后恢复客户端本地那份。关闭后各端各自读自己的文件（不一致会导致重铸范围与词条 id 对不上）。")
                .define("serverAuthoritativeDefinitions", true);
        SAVE_SERVER_DEFINITIONS_LOCALLY = builder
                .comment("独立开关。开启后，客户端会把服务器下发的那份 prefixes.json 写入本地配置文件，",
                        "便于之后离线单人使用与服务器相同的定义。默认关闭，不改动本地文件。")
                .define("saveServerDefinitionsLocally", false);
        builder.pop();

        builder.comment("Summoner 飘字同步修复")
                .push("summonerInfoSyncFix");
        ENABLE_SUMMONER_INFO_SYNC_FIX = builder
                .comment("独立开关。开启后，Confluence 的 Summoner 伤害/治疗飘字（InfoData）在打包发给同维度玩家前",
                        "会按下方上限裁剪，避免单 tick 累积条数超过 PortLib 封包的 4096 元素上限、",
                        "抛出 EncoderException 并直接终止服务器 tick 循环导致游戏崩溃。",
                        "裁剪只影响飘字显示，不影响实际伤害或治疗结算；关闭后完全恢复 Confluence 原行为。")
                .define("enabled", true);
        // The upper bound of 4096 equals the packet element limit named in the entry comment. The
        // defaults are 512 numbers and 128 texts.
        SUMMONER_INFO_MAX_NUMBERS = builder
                .comment("每 tick 最多发出的伤害/治疗数字条数，范围 0~4096。",
                        "设为 0 表示完全不显示这类飘字（不会再发包）；其他值超出部分直接丢弃。")
                .defineInRange("maxNumbersPerTick", 512, 0, 4096);
        SUMMONER_INFO_MAX_TEXTS = builder
                .comment("每 tick 最多发出的飘字文本条数，范围 0~4096。",
                        "设为 0 表示完全不显示这类飘字（不会再发包）；其他值超出部分直接丢弃。")
                .defineInRange("maxTextsPerTick", 128, 0, 4096);
        builder.pop();

        builder.comment("掉落物 Confluence 前缀尝试")
                .push("prefixOnDrop");
        ENABLE_PREFIX_ON_DROP = builder
                .comment("独立开关。开启后，新掉落物进入服务端世界时会执行一次 Confluence 原生前缀赋予尝试；失败时不在拾取时重复抽取。")
                .define("enabled", true);
        builder.pop();

        builder.comment("Confluence 前缀词条属性替换")
                .push("prefixAttributeReplacement");
        ENABLE_PREFIX_ATTRIBUTE_REPLACEMENT = builder
                .comment("独立开关。开启后，按 prefix_attribute_replacements.json 替换新生成或重铸的 Confluence 前缀属性 ID，不修改已有物品。")
                .define("enabled", true);
        builder.pop();

        builder.comment("Confluence 全局暴击属性替换")
                .push("confluenceCriticalChanceReplacement");
        ENABLE_CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT = builder
                .comment("开启后通过 Confluence Magic Lib 的统一属性映射，将 Confluence 暴击率接管到指定属性。")
                .define("enabled", true);
        // Validated by isResourceLocation, which requires an explicit namespace, so a bare
        // "crit_chance" is rejected. The same default literal appears again in
        // confluenceCriticalChanceReplacementAttribute, and the two must stay identical.
        CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT_ATTRIBUTE = builder
                .comment("接管 Confluence 暴击率的目标属性 ID。")
                .define("replacementAttribute", "last_one:crit_chance", LastOneCoreConfig::isResourceLocation);
        REMAP_MOB_EFFECT_CRITICAL_CHANCE = builder
                .comment("独立开关。开启后，Confluence 状态效果（药水/增益）提供的暴击率也会搬到目标属性上，",
                        "否则这些效果仍然加在旧的 Confluence 暴击属性上，而结算读的是接管后的属性，等于失效。")
                .define("remapMobEffect", true);
        builder.pop();

        builder.comment("汇流 ↔ 铁魔法法力联动")
                .push("confluenceIronMana");
        ENABLE_CONFLUENCE_IRON_MANA = builder
                .comment("总开关。开启后，汇流的法力消耗会等量消耗铁魔法 (Iron's Spells 'n Spellbooks) 法力，",
                        "恢复汇流法力的机制会等量恢复铁魔法法力，提升汇流法力上限的机制会等量提升铁魔法法力上限。",
                        "需要同时安装汇流与铁魔法，任一缺失时本功能自动不生效。")
                .define("enabled", true);
        // Both sub-switches sit under confluenceIronMana. Each getter returns only its own value,
        // so callers must check the master switch themselves.
        CONFLUENCE_IRON_MANA_ONLY = builder
                .comment("子开关。开启后汇流不再使用自身法力池，只使用铁魔法法力值：",
                        "消耗、恢复与上限都直接读写铁魔法法力，汇流被动回蓝不再生效（避免与铁魔法自身回蓝叠加）。")
                .define("onlyUseIronMana", false);
        MIRROR_CONFLUENCE_MAX_MANA = builder
                .comment("子开关。开启后，提升汇流法力上限的机制（法力星、额外法力饰品、Clairvoyance 等）会等量提升铁魔法的法力上限。")
                .define("mirrorMaxMana", true);
        builder.pop();

        builder.comment("汇流魔力值 HUD")
                .push("confluenceManaHud");
        ENABLE_CONFLUENCE_MANA_HUD = builder
                .comment("独立开关，仅影响客户端显示。设为 false 后不再渲染汇流的魔力值 HUD，",
                        "旧版星条样式与 Terra 样式都会一并隐藏；配合 confluenceIronMana.onlyUseIronMana 时可以直接看铁魔法的蓝条。")
                .define("enabled", true);
        builder.pop();

        builder.comment("调试开关")
                .push("debug");
        RENDER_ALL_SUMMON_PREFIX_TOOLTIPS = builder
                .comment("调试用，默认开启。旧配置键名 renderCustomPrefixTooltips 为兼容现有配置保留。",
                        "开启后，召唤武器 tooltip 会额外渲染前缀组件中的全部属性行，包括 Confluence 原生与自定义前缀。",
                        "可能与 Confluence 或物品属性区重复，仅用于临时排查/补足前缀属性显示。")
                .define("renderCustomPrefixTooltips", true);
        // Lives in the debug group, so its file path is debug.reforgeDiagnostics, not a key under
        // prefixSupport.
        REFORGE_DIAGNOSTICS = builder
                .comment("独立开关。开启后，哥布林工匠拒绝某件物品重铸时，服务端日志会为该物品打印一次判定链：",
                        "prefixSupport.enabled、是否命中 prefixes.json 的哪条规则、命中的池与条目数、原生/接管词条类型、",
                        "是否被 confluence:unable_to_apply_prefix 排除、本端实际载入的规则与词条数量、配置摘要 digest。",
                        "原版在拒绝重铸时不发送任何封包也不给提示（界面按钮直接无效），因此这一行是定位",
                        "“单人可重铸、服务器点击无响应”的关键。每种物品只打印一次，可用 /lastone reforge-check 随时手持查看。")
                .define("reforgeDiagnostics", true);
        builder.pop();

        builder.comment("移动兼容")
                .push("movementCompatibility");
        ENABLE_MOVEMENT_COMPATIBILITY = builder
                .comment("独立开关。开启后，MovesLikeMafuyu 翻滚会跟随 Dungeons Perspective 的移动方向。")
                .define("enabled", true);
        builder.pop();

        builder.comment("TES 状态栏兼容")
                .push("dungeonsPerspectiveTesCompatibility");
        ENABLE_DUNGEONS_TES_COMPATIBILITY = builder
                .comment("独立开关。开启后，Dungeons Perspective 启用时修正 TES 实体追踪使用的相机坐标，避免实体状态栏因距离判断而消失。")
                .define("enabled", true);
        // The getter returns only this flag. The condition about the compatibility switch and a
        // running Dungeons Perspective has to be applied by callers.
        ENABLE_DUNGEONS_TES_BAR_SCALING = builder
                .comment("独立子开关。仅在上方兼容开关开启且 Dungeons Perspective 正在运行时生效；按相机与玩家的距离放大 TES 世界状态栏。")
                .define("scaleBarsWithCameraDistance", true);
        // The spec enforces the range 1.0 to 10.0. With the default of 2.0, a bar can grow to at
        // most twice its original size.
        DUNGEONS_TES_MAX_BAR_SCALE = builder
                .comment("TES 世界状态栏的最大缩放比例。1.0 表示保持原始大小、不放大；范围为 1.0 到 10.0。")
                .defineInRange("maxBarScale", 2.0, 1.0, 10.0);
        builder.pop();

        builder.comment("粒子渲染兼容")
                .push("particleRenderingCompatibility");
        ENABLE_GATEWAY_PARTICLE_BUFFER_FIX = builder
                .comment("独立开关。开启后，永恒之门（Gateways To Eternity）的传送门粒子会绕过汇流来世 OpalLight 的彩色光照包装器，恢复原始 BufferBuilder，避免渲染时 ClassCastException 导致客户端崩溃。只影响该粒子自身的渲染路径。")
                .define("gatewayParticleBufferFix", true);
        // Shares the particleRenderingCompatibility group with the gateway fix. Each flag has its
        // own key and getter, so either can be turned off alone.
        ENABLE_PARTICLE_STORM_COMPONENT_FIX = builder
                .comment("独立开关，针对 ParticleStorm 1.5.0（汇流来世内置的粒子库）解析 particle_definitions 时的崩溃。",
                        "三相粒子（Three Dimension Particle）1.3.0 的 TDPClient#registerCustomComponent 虽然监听 RegisterCustomComponentEvent，",
                        "但从未把这个监听器挂到 mod 事件总线上，因此 thr_dim_particle:appearance 组件在 ParticleStorm 解析粒子定义前没有注册。",
                        "ParticleStorm 1.5.0 的 DFUCompat 拿到 null codec 后直接调用 parse，抛出 NullPointerException，",
                        "任何使用该组件的粒子定义（例如 confluence:lantern_night）都会让客户端在资源重载时崩溃。",
                        "开启后：客户端初始化时补注册该组件，让粒子恢复正常解析；同时拦截 ParticleStorm 的组件分发，",
                        "遇到任何未注册的组件 id 只跳过该组件并记录一次警告，而不是抛出空指针崩溃。",
                        "关闭后恢复 ParticleStorm 的原始行为（遇到未注册组件仍会崩溃），适合在升级 ParticleStorm 或三相粒子并确认上游已修复后关闭。")
                .define("particleStormComponentFix", true);
        builder.pop();

        builder.comment("EMI 配方浏览兼容（需要安装 EMI）")
                .push("emiConfluenceCompat");
        ENABLE_EMI_CONFLUENCE_COMPAT = builder
                .comment("独立开关。开启后，Confluence 的 4x 合成站分类（重型工作台、锯木机、固化机、织布机、困难模式砧）改用 EMI 原生配方视图，修复 EMI 通过 JEMI 桥接显示这些分类时出现 Error Rendering 的问题。其余 Confluence 分类仍由 JEMI 提供；未安装 EMI 时此项无影响。")
                .define("enabled", true);
        builder.pop();

        builder.comment("饰品固有属性下发（PortLib 数据映射兜底）")
                .push("accessoryAttributeSync");
        ENABLE_ACCESSORY_ATTRIBUTE_SYNC = builder
                .comment("独立开关。Confluence 饰品的固有属性定义在 PortLib 的数据映射 terra_curio:accessories 里，",
                        "单人由集成服务器直接提供给客户端；多人下这份数据映射依赖 PortLib 的登录协商下发，",
                        "协商未完成时客户端拿到的是空表，于是饰品 tooltip 的“佩戴饰品时”属性区整块消失",
                        "（属性本身仍然生效，只是客户端没有数据可显示）。",
                        "开启后，服务器在玩家进入世界时把自己实际载入的那份数据映射换算成物品→属性表下发，",
                        "客户端只在物品自身报不出任何属性时用它补齐，因此单人、或 PortLib 修好该同步后行为不变。",
                        "PortLib 上游修复后可关闭此项恢复原始行为。")
                .define("enabled", true);
        builder.pop();

        builder.comment("LivingHurtEvent 伤害回写（PortLib 伤害管线兼容）")
                .push("portLibDamageBridge");
        ENABLE_PORTLIB_DAMAGE_BRIDGE = builder
                .comment("独立开关。Confluence 1.2.5+ 强制依赖的 PortLib 把 1.20.1 的伤害管线换成了 NeoForge 1.21 的伤害容器：",
                        "LivingHurtEvent 仍会触发（所以脚本里读 event.amount、打日志、放粒子都正常），",
                        "但它的 amount 在紧接着的护甲结算处会被 PortDamageContainer 里的数值覆盖，",
                        "于是所有只改 LivingHurtEvent.amount 的 KubeJS 脚本和模组都不会真正改变伤害。",
                        "开启后，本模组在 LivingHurtEvent 的最高优先级记录原始伤害、在最低优先级把监听器造成的倍率写回 PortDamageContainer，",
                        "让基于 LivingHurtEvent 的伤害修改恢复作用；写回的是倍率而不是绝对值，因此 PortLib 侧已有的改动（例如 Boss 伤害倍率）不会丢失。",
                        "未安装 PortLib 或当前伤害路径没有伤害容器时不做任何事，也不产生额外开销。",
                        "关闭后保持 PortLib 的原始行为（LivingHurtEvent 的修改仍然无效）。")
                .define("enabled", true);
        builder.pop();

        // Must stay last, after the final pop, so every group is closed and every defined entry
        // belongs to the built spec.
        SPEC = builder.build();
    }

    /**
     * No instances are ever made. All access goes through the static getters.
     */
    private LastOneCoreConfig() {
    }

    public static boolean isRarityRemapEnabled() {
        return ENABLE_RARITY_REMAP.get();
    }

    public static boolean isItemBordersRarityPriorityEnabled() {
        return ENABLE_ITEMBORDERS_RARITY_PRIORITY.get();
    }

    /**
     * Parses the stored text on every call. For example, "#FFD700" gives 0xFFD700, which is
     * 16766720. Text that cannot be parsed gives DEFAULT_LEGENDARY_COLOR.
     */
    public static int legendaryColor() {
        return parseHexColor(LEGENDARY_COLOR.get(), DEFAULT_LEGENDARY_COLOR);
    }

    /**
     * Works the same way as legendaryColor. For example, "#FF55FF" gives 16733695, and text that
     * cannot be parsed gives DEFAULT_MYTHICAL_COLOR.
     */
    public static int mythicalColor() {
        return parseHexColor(MYTHICAL_COLOR.get(), DEFAULT_MYTHICAL_COLOR);
    }

    public static boolean isPrefixSupportEnabled() {
        // Read on its own. None of the other prefix-related getters consult this master switch.
        return ENABLE_PREFIX_SUPPORT.get();
    }

    public static boolean isShowNewPrefixInHistoryEnabled() {
        return SHOW_NEW_PREFIX_IN_HISTORY.get();
    }

    public static boolean isServerAuthoritativeDefinitions() {
        return SERVER_AUTHORITATIVE_DEFINITIONS.get();
    }

    public static boolean isSaveServerDefinitionsLocally() {
        return SAVE_SERVER_DEFINITIONS_LOCALLY.get();
    }

    public static boolean isReforgeDiagnosticsEnabled() {
        return REFORGE_DIAGNOSTICS.get();
    }

    public static boolean isPrefixOnDropEnabled() {
        return ENABLE_PREFIX_ON_DROP.get();
    }

    public static boolean isPrefixAttributeReplacementEnabled() {
        return ENABLE_PREFIX_ATTRIBUTE_REPLACEMENT.get();
    }

    public static boolean isConfluenceCriticalChanceReplacementEnabled() {
        // Unlike the plain getters, this one checks SPEC.isLoaded() first. Before the file loads
        // it answers true, the declared default, so early callers get the default instead of
        // reading an entry that has not been loaded.
        return !SPEC.isLoaded() || ENABLE_CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT.get();
    }

    public static String confluenceCriticalChanceReplacementAttribute() {
        // Before load, returns the same literal used as the entry's default. After load, returns
        // the stored id, which has already passed isResourceLocation and so always contains a
        // namespace.
        return SPEC.isLoaded()
                ? CONFLUENCE_CRITICAL_CHANCE_REPLACEMENT_ATTRIBUTE.get()
                : "last_one:crit_chance";
    }

    public static boolean isMobEffectCriticalChanceRemapEnabled() {
        // Uses the same load guard as the replacement switch and defaults to true before the spec
        // is loaded.
        return !SPEC.isLoaded() || REMAP_MOB_EFFECT_CRITICAL_CHANCE.get();
    }

    public static boolean isConfluenceIronManaEnabled() {
        // This is only the master switch. The onlyUseIronMana and mirrorMaxMana getters below do
        // not check it, so callers combine the values themselves.
        return ENABLE_CONFLUENCE_IRON_MANA.get();
    }

    public static boolean isConfluenceIronManaOnlyEnabled() {
        return CONFLUENCE_IRON_MANA_ONLY.get();
    }

    public static boolean isConfluenceIronMaxManaMirrorEnabled() {
        return MIRROR_CONFLUENCE_MAX_MANA.get();
    }

    public static boolean isConfluenceManaHudEnabled() {
        return ENABLE_CONFLUENCE_MANA_HUD.get();
    }

    public static boolean isEmiConfluenceCompatEnabled() {
        return ENABLE_EMI_CONFLUENCE_COMPAT.get();
    }

    public static boolean isAccessoryAttributeSyncEnabled() {
        return ENABLE_ACCESSORY_ATTRIBUTE_SYNC.get();
    }

    public static boolean isPortLibDamageBridgeEnabled() {
        return ENABLE_PORTLIB_DAMAGE_BRIDGE.get();
    }

    /** 已废弃，始终返回 false，仅保留方法签名。 */
    @Deprecated
    public static boolean isIntrinsicAttributeReplacementEnabled() {
        return false;
    }

    public static boolean isMovementCompatibilityEnabled() {
        return ENABLE_MOVEMENT_COMPATIBILITY.get();
    }

    public static boolean isDungeonsPerspectiveTesCompatibilityEnabled() {
        return ENABLE_DUNGEONS_TES_COMPATIBILITY.get();
    }

    public static boolean isDungeonsPerspectiveTesBarScalingEnabled() {
        // Returns the sub-switch alone and does not combine it with
        // isDungeonsPerspectiveTesCompatibilityEnabled.
        return ENABLE_DUNGEONS_TES_BAR_SCALING.get();
    }

    public static double dungeonsPerspectiveTesMaxBarScale() {
        // Always between 1.0 and 10.0, because the spec enforces that range.
        return DUNGEONS_TES_MAX_BAR_SCALE.get();
    }

    public static boolean isGatewayParticleBufferFixEnabled() {
        return ENABLE_GATEWAY_PARTICLE_BUFFER_FIX.get();
    }

    public static boolean isParticleStormComponentFixEnabled() {
        return ENABLE_PARTICLE_STORM_COMPONENT_FIX.get();
    }

    public static boolean isClearUpgradedOnReforgeEnabled() {
        return CLEAR_UPGRADED_ON_REFORGE.get();
    }

    public static boolean isSummonerInfoSyncFixEnabled() {
        return ENABLE_SUMMONER_INFO_SYNC_FIX.get();
    }

    public static int summonerInfoMaxNumbersPerTick() {
        // Between 0 and 4096. According to the entry comment, 0 means no number entries are sent
        // at all.
        return SUMMONER_INFO_MAX_NUMBERS.get();
    }

    public static int summonerInfoMaxTextsPerTick() {
        // Same range and zero rule as the number cap, with a default of 128.
        return SUMMONER_INFO_MAX_TEXTS.get();
    }

    public static boolean isAllSummonPrefixTooltipRenderingEnabled() {
        return RENDER_ALL_SUMMON_PREFIX_TOOLTIPS.get();
    }


    private static boolean isResourceLocation(Object value) {
        // Accepts only a String. The check short-circuits: non-Strings fail at instanceof, and the
        // first ':' must come after index 0, so "crit" and ":crit" both fail before
        // ResourceLocation.m_135820_ is called. That call must also return non-null.
        return value instanceof String text && text.indexOf(':') > 0 && ResourceLocation.m_135820_(text) != null;
    }

    private static boolean isHexColor(Object value) {
        // String.matches must match the whole text: an optional '#', then exactly six hex digits
        // in either case. "#FFD700" passes, while "#FFD70" and "#FFD7000" fail.
        return value instanceof String text && text.matches("#?[0-9a-fA-F]{6}");
    }

    private static int parseHexColor(String value, int fallback) {
        // A null value returns the fallback without parsing.
        if (value == null) {
            return fallback;
        }
        // Strips a single leading '#', matching the optional '#' that isHexColor allows. "#FF55FF"
        // becomes "FF55FF".
        String normalized = value.startsWith("#") ? value.substring(1) : value;
        try {
            // Parsed in radix 16. Six digits can be at most 0xFFFFFF, so any validated value fits
            // in an int without overflow or sign problems.
            return Integer.parseInt(normalized.toUpperCase(Locale.ROOT), 16);
        } catch (NumberFormatException ignored) {
            // Reached when the text is not valid hexadecimal, for example when it contains non-hex
            // characters. The caller then receives its default colour.
            return fallback;
        }
    }
}
